package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Discovers the members of the replica set entered in the connection dialog and fills them in.
 */
class DiscoverListener extends SelectionAdapter {
    final ConnectionDialog owner;

    DiscoverListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final MongoConnectionInfo info;
        try {
            owner.readFields();
            info = owner.buildConnection();
        } catch (Exception ex) {
            owner.showError(ex);
            return;
        }
        info.discoverReplicaSet(owner.getShell(), (DiscoveryService) owner.connectionStore, result -> {
            final DiscoveryResult discovery = (DiscoveryResult) result;
            if (!discovery.successful) {
                MessageDialog.openInformation(owner.getShell(), "Replica Set Discovery",
                        "No replica set members could be discovered.");
                return;
            }
            owner.setMembers(discovery.connection);
            owner.setReplicaSetName(discovery.connection);
        });
    }
}
