package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the URI export of the connection selected in the connection manager ("To URI..." menu item).
 */
class ToggleListener extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    ToggleListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openUriExport();
    }
}
