/*
 * Appends the salt to the provider's key and hashes the result with Hasher; the key is fetched
 * again on each computeHash call.
 */
package t3.db.pool;

import app.store.service.CryptoException;
import t3.db.pool.crypto.Hasher;
import app.utils.connman.Connection2;

public class TokenGenerator {
    private final Connection2 keyProvider;
    private final String salt;

    public TokenGenerator(Connection2 keyProvider, String salt) {
        this.keyProvider = keyProvider;
        this.salt = salt;
    }

    public String computeHash() throws CryptoException {
        String key = keyProvider.getKey();
        return new Hasher().hash(key + salt);
    }
}
