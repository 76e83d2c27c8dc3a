package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the items selected in the connection manager (toolbar Delete button).
 */
class QueryPanel extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    QueryPanel(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelected();
    }
}
