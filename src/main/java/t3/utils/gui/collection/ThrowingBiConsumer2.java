/*
 * Two-argument callback over a source and a destination KeyStoreManager, whose accept may throw
 * any checked exception.
 */
package t3.utils.gui.collection;

import t3.utils.crypto.KeyStoreManager;

public interface ThrowingBiConsumer2 {
    void accept(KeyStoreManager source, KeyStoreManager destination) throws Exception;
}
