package t3.utils.crypto.passwords;

import java.util.Arrays;

import t3.utils.crypto.KeyStoreManager;

/**
 * Turns plain passwords into stored Credentials2 and moves stored ones from one key store to
 * another when the key store changes.
 */
public final class PasswordCodec {
    private static final PasswordCodec INSTANCE = new PasswordCodec();

    private PasswordCodec() {
    }

    public static PasswordCodec getInstance() {
        return INSTANCE;
    }

    public Credentials2 encrypt(char[] password) {
        return new Credentials2(password);
    }

    /**
     * Decrypts the credential with the old key store and encrypts it again with the new one; the
     * active key store is restored afterwards. A credential the old store cannot read is returned
     * unchanged.
     */
    public static Credentials2 convert(Credentials2 credentials, KeyStoreManager oldStore, KeyStoreManager newStore) {
        if (credentials == null) {
            return null;
        }
        KeyStoreManager active = KeyStoreManager.getInstance();
        try {
            KeyStoreManager.setInstance(oldStore);
            char[] chars = credentials.withPassword(c -> c);
            if (chars == null) {
                return credentials;
            }
            KeyStoreManager.setInstance(newStore);
            Credentials2 converted = new Credentials2(chars);
            Arrays.fill(chars, ' ');
            return converted;
        } finally {
            KeyStoreManager.setInstance(active);
        }
    }
}
