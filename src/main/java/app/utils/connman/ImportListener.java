package app.utils.connman;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import dialog of the connection manager, importing into the selected folder.
 */
class ImportListener extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    ImportListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final CollectionNames selected = owner.getSelectedConnection();
        CollectionNames folder = null;
        if (selected != null) {
            folder = selected.isFolder() ? selected : owner.findConnection(selected.getParentId());
        }
        final ImportConnectionsDialog dialog = new ImportConnectionsDialog(owner.getShell(), owner.getManager(),
                folder == null ? null : folder.toItemRecord());
        if (dialog.open() == Window.OK) {
            owner.refreshTree();
        }
    }
}
