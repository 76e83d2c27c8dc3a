package t3.utils.proxy;

/**
 * How a connection finds its proxy: the application's proxy settings, no proxy, or a proxy of its own.
 */
public enum ProxyType {
    DEFAULT,
    NONE,
    CUSTOM;

    /** The type of the given name, DEFAULT for a name that is missing or unknown. */
    public static ProxyType fromString(String name) {
        for (ProxyType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return DEFAULT;
    }
}
