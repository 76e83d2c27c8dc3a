package t3.utils.crypto;

/**
 * The key store that encrypts stored passwords: the built-in default one, or the private one
 * protected by the user's own password.
 */
public enum KeyStoreType {
    DefaultKeyStore,
    PrivateKeyStore;

    /** The type of the given name; the default key store for a name that is unknown or missing. */
    public static KeyStoreType fromString(String name) {
        for (KeyStoreType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return DefaultKeyStore;
    }
}
