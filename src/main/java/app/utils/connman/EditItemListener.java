package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Edit button of the connection manager: opens the edit dialog of the selected connection, or
 * the details of the selected folder.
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
            owner.openDetails(selected);
        } else if (owner.getManager().saveConnection(selected.getId(), owner.getManager().getFolderNames())) {
            owner.refreshItem(owner.findConnection(selected.getId()));
        }
    }
}
