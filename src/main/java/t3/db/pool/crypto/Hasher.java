package t3.db.pool.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import app.store.service.CryptoException;

/**
 * Hashes text with SHA-256 into lower-case hex, used to derive history database names from session keys.
 */
public class Hasher {

    public String hash(String input) throws CryptoException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
    }
}
