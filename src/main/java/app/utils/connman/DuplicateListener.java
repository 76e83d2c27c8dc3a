package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the connection selected in the connection manager and shows the copy.
 */
class DuplicateListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    DuplicateListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final CollectionNames selected = owner.getSelectedConnection();
        if (selected != null && !selected.isFolder()) {
            owner.getManager().duplicateConnection(selected.getId());
            owner.refreshTree();
        }
    }
}
