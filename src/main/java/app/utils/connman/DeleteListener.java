package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the entries selected in the connection manager.
 */
class DeleteListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    DeleteListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelected();
    }
}
