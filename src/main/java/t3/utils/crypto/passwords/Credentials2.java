package t3.utils.crypto.passwords;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import t3.utils.crypto.KeyStoreManager;

/**
 * A password or secret held encrypted with the active key store, as cipher bytes and the IV they
 * were encrypted with; the plain characters are only handed out to a callback.
 */
public class Credentials2 {
    private static final int IV_LENGTH = 16;

    private final byte[] encrypted;
    private final byte[] iv;

    /** An empty secret. */
    public Credentials2() {
        this(new byte[0], null);
    }

    /** Encrypts the plain characters with the active key store under a fresh IV. */
    public Credentials2(char[] password) {
        char[] chars = password == null ? new char[0] : password;
        if (chars.length == 0) {
            this.encrypted = new byte[0];
            this.iv = null;
        } else {
            this.iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(this.iv);
            this.encrypted = KeyStoreManager.getInstance().encryptPassword(chars, this.iv);
        }
    }

    /**
     * @param isNew whether the characters were just entered rather than taken from stored
     *              settings; they are encrypted the same way in both cases
     */
    public Credentials2(char[] password, boolean isNew) {
        this(password);
    }

    public Credentials2(byte[] encrypted, byte[] iv) {
        this.encrypted = encrypted == null ? new byte[0] : encrypted;
        this.iv = iv;
    }

    public byte[] getEncrypted() {
        return encrypted.clone();
    }

    public byte[] getIv() {
        return iv == null ? new byte[0] : iv.clone();
    }

    /** The plain characters, or null when the secret cannot be decrypted with the active key store. */
    private char[] decrypt() {
        if (encrypted.length == 0) {
            return new char[0];
        }
        try {
            return KeyStoreManager.getInstance().decryptPassword(encrypted, iv);
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not decrypt a stored secret");
            return null;
        }
    }

    /** True when a secret is stored and decrypts to at least one character. */
    public boolean isSet() {
        char[] chars = decrypt();
        boolean set = chars != null && chars.length > 0;
        if (chars != null) {
            Arrays.fill(chars, ' ');
        }
        return set;
    }

    /** Hands a fresh copy of the plain characters (null when they cannot be decrypted) to the consumer. */
    public void withChars(Consumer<char[]> consumer) {
        withPassword(chars -> {
            consumer.accept(chars);
            return null;
        });
    }

    public <T> T withPassword(Function<char[], T> function) {
        return function.apply(decrypt());
    }

    /** The plain text, empty when nothing is stored or it cannot be decrypted. */
    public String password() {
        return withPassword(chars -> chars == null ? "" : new String(chars));
    }

    /** Stores a secret in XML as its Base64 IV and cipher text, so the plain text never reaches a file. */
    public static void registerConverters(XStream xs) {
        xs.registerConverter(new AbstractSingleValueConverter() {
            @Override
            public boolean canConvert(Class type) {
                return type == Credentials2.class;
            }

            @Override
            public String toString(Object obj) {
                Credentials2 c = (Credentials2) obj;
                String ivText = c.iv == null ? "" : Base64.getEncoder().encodeToString(c.iv);
                return ivText + ":" + Base64.getEncoder().encodeToString(c.encrypted);
            }

            @Override
            public Object fromString(String str) {
                int colon = str.indexOf(':');
                if (colon < 0) {
                    return new Credentials2();
                }
                String ivText = str.substring(0, colon);
                return new Credentials2(Base64.getDecoder().decode(str.substring(colon + 1)),
                        ivText.isEmpty() ? null : Base64.getDecoder().decode(ivText));
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Credentials2)) {
            return false;
        }
        Credentials2 other = (Credentials2) o;
        return Arrays.equals(encrypted, other.encrypted) && Arrays.equals(iv, other.iv);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(encrypted) + Arrays.hashCode(iv);
    }
}
