package t3.utils.connman.ssl;

/**
 * A TLS protocol version that a connection can be pinned to, by its JSSE protocol name.
 */
public enum SslProtocol {
    TLS_1_0("TLSv1"),
    TLS_1_1("TLSv1.1"),
    TLS_1_2("TLSv1.2"),
    TLS_1_3("TLSv1.3");

    private final String protocol;

    SslProtocol(String protocol) {
        this.protocol = protocol;
    }

    /** The JSSE protocol name, such as "TLSv1.2". */
    public String getProtocol() {
        return protocol;
    }

    /** The version of the given protocol name, or null for a blank or unknown name (no pinned version). */
    public static SslProtocol fromProtocol(String protocol) {
        for (SslProtocol value : values()) {
            if (value.protocol.equalsIgnoreCase(protocol) || value.name().equalsIgnoreCase(protocol)) {
                return value;
            }
        }
        return null;
    }
}
