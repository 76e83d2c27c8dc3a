package t3.utils.ssl;

/**
 * Which certificate authorities a TLS connection trusts: the default ones of the system and the
 * Java runtime, or a root CA certificate read from a file.
 */
public enum CertificatePreference {
    DEFAULT,
    FROM_FILE;

    /** The preference of the given name, DEFAULT for a name that is missing or unknown. */
    public static CertificatePreference fromString(String name) {
        for (CertificatePreference preference : values()) {
            if (preference.name().equalsIgnoreCase(name)) {
                return preference;
            }
        }
        return DEFAULT;
    }
}
