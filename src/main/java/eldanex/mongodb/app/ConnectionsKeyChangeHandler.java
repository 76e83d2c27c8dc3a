package eldanex.mongodb.app;

import java.util.List;

import app.utils.connman.CollectionNames;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.gui.collection.ThrowingBiConsumer2;

/**
 * Called with the old and new keys: converts the saved passwords of all stored connections to the
 * new keys and saves the connections.
 */
class ConnectionsKeyChangeHandler implements ThrowingBiConsumer2 {

    @Override
    public void accept(KeyStoreManager oldKeys, KeyStoreManager newKeys) throws Exception {
        ConnectionTreeManager tree = ConnectionManager.getInstance().getTreeManager();
        List<CollectionNames> connections = tree.getCachedResources();
        for (CollectionNames connection : connections) {
            connection.convertPasswords(oldKeys, newKeys);
        }
        if (!tree.syncAndPersist(connections)) {
            throw new IllegalStateException("The connections could not be saved with the new keys");
        }
    }
}
