package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Edit button of the connection manager: opens the edit dialog of the selected connection, or
 * asks for the selected folder's new name.
 */
class EditItemListener extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    EditItemListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final CollectionNames selected = owner.getSelectedConnection();
        if (selected == null) {
            return;
        }
        if (selected.isFolder()) {
            owner.refreshConnectionState();
        } else if (owner.getManager().saveConnection(selected.getId(), owner.getManager().getFolderNames())) {
            owner.refreshItem(owner.findConnection(selected.getId()));
        }
    }
}
