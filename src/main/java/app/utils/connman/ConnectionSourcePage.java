package app.utils.connman;

import java.util.List;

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
        final MongoConnectionInfo created = ((ConnectionManager) owner.getManager()).connectionFor(folder == null ? null : folder.getId());
        if (created != null) {
            owner.refreshTree();
            owner.selectItems(List.of(created));
        }
    }
}
