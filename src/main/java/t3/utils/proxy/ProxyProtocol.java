package t3.utils.proxy;

/**
 * The protocol spoken to a proxy server, NONE where no proxy protocol is chosen.
 */
public enum ProxyProtocol {
    NONE(""),
    HTTP("HTTP"),
    SOCKS("SOCKS");

    private final String text;

    ProxyProtocol(String text) {
        this.text = text;
    }

    /** The label shown in the proxy settings. */
    public String getText() {
        return text;
    }

    /** The protocol of the given name, NONE for a name that is missing or unknown. */
    public static ProxyProtocol fromString(String name) {
        for (ProxyProtocol protocol : values()) {
            if (protocol.name().equalsIgnoreCase(name)) {
                return protocol;
            }
        }
        return NONE;
    }

    /** The protocol whose label is the given text, NONE when no label matches. */
    public static ProxyProtocol fromText(String text) {
        for (ProxyProtocol protocol : values()) {
            if (protocol != NONE && protocol.text.equals(text)) {
                return protocol;
            }
        }
        return NONE;
    }
}
