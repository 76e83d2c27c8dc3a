package eldanex.mongodb.app;

import java.util.List;

import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.eldanex.gui.collectionhistory.CollectionViewer;
import t3.db.pool.DatabaseRegistry;
import app.store.service.Encryptor;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.gui.collection.ThrowingBiConsumer2;

/**
 * Called with the old and new keys: applies the key change, disposes the models of all open collection viewers and
 * closes all history databases.
 */
class SessionChangeHandler implements ThrowingBiConsumer2 {

    /**
     * Re-encrypts first; open viewer models and history databases are then released so nothing
     * stays open under the old keys.
     */
    @Override
    public void accept(KeyStoreManager oldKeys, KeyStoreManager newKeys) throws Exception {
        Encryptor.rotateKeys(oldKeys, newKeys);

        List<CollectionViewer> openDialogs = (List<CollectionViewer>) CollectionHistoryHelper.findOpenRestoreDialogs();
        for (CollectionViewer openDialog : openDialogs) {
            openDialog.getItem().dispose();
        }

        DatabaseRegistry.closeAll();
    }
}
