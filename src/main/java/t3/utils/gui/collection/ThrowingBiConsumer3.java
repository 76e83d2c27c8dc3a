/*
 * Callback that takes two KeyStoreManager values and may throw any exception.
 */
package t3.utils.gui.collection;

import t3.utils.crypto.KeyStoreManager;

public interface ThrowingBiConsumer3 {
    void apply(KeyStoreManager ksm, KeyStoreManager ksm2)
        throws Exception;
}
