/*
 * Holds a random PKCE code verifier and derives its S256 challenge from it.
 */
package t3.common.auth2;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

class PkceVerifier {
    private final String verifier;

    private PkceVerifier(String verifier) {
        this.verifier = verifier;
    }

    /** Creates a random PKCE code verifier. */
    static PkceVerifier generate() {
        SecureRandom secureRandom = new SecureRandom();
        // 32 random bytes encode to 43 URL-safe Base64 characters with no padding.
        byte[] randomBytes = new byte[32];
        secureRandom.nextBytes(randomBytes);
        String verifier = Base64.encodeBase64URLSafeString(randomBytes);
        return new PkceVerifier(verifier);
    }

    String getVerifier() {
        return verifier;
    }

    /** S256 code challenge derived from the verifier. */
    String getChallenge() {
        // SHA-256 of the verifier string gives 32 bytes, which again encode to 43 unpadded
        // characters.
        return Base64.encodeBase64URLSafeString(DigestUtils.sha256(verifier));
    }
}
