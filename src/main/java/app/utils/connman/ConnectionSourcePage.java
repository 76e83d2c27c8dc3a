package app.utils.connman;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The New Connection button of the connection manager: creates a connection in the selected
 * folder (or the folder of the selected connection) and selects it.
 */
class ConnectionSourcePage extends SelectionAdapter {

    final ConnectionManagerDialog owner;

    ConnectionSourcePage(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final CollectionNames folder = owner.getContextConnection();
        final UUID folderId = folder == null ? null : folder.getId();
        // The SQL connection manager creates SQL connections; the MongoDB one, MongoDB connections.
        final Object created = owner.getManager() instanceof SqlConnectionHandler sql ? sql.createConnection(folderId)
                : ((ConnectionManager) owner.getManager()).connectionFor(folderId);
        if (created != null) {
            owner.refreshTree();
            owner.selectItems(List.of(created));
        }
    }
}
