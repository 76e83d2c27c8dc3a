package t3.utils.proxy;

import java.net.Proxy;

/**
 * The proxy setting of one connection: the application's proxy (DefaultProxy), none (NoProxy),
 * or its own server (CustomProxy).
 */
public abstract class ProxySettings {

    /** The setting for the type; a custom one takes the protocol, host and port. */
    public static ProxySettings of(ProxyType type, ProxyProtocol protocol, String host, int port) {
        if (type == ProxyType.NONE) {
            return new NoProxy();
        }
        if (type == ProxyType.CUSTOM) {
            return new CustomProxy(protocol, host, port);
        }
        return new DefaultProxy();
    }

    public abstract ProxyType getProxyType();

    public abstract Proxy toProxy();

    public ProxyProtocol getProtocol() {
        return ProxyProtocol.NONE;
    }

    public String getHost() {
        return "";
    }

    public int getPort() {
        return 0;
    }
}
