package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the connection selected in the connection manager from its context menu.
 */
class ViewParent extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    ViewParent(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        new DuplicateListener(owner).widgetSelected(e);
    }
}
