package t3.utils.proxy;

import java.net.Proxy;

/**
 * A connection's proxy setting that goes through a proxy server of its own.
 */
public class CustomProxy extends ProxySettings {
    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public CustomProxy(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol == null ? ProxyProtocol.NONE : protocol;
        this.host = host == null ? "" : host;
        this.port = port;
    }

    @Override
    public ProxyType getProxyType() {
        return ProxyType.CUSTOM;
    }

    @Override
    public ProxyProtocol getProtocol() {
        return protocol;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public Proxy toProxy() {
        return ProxyConfig.toProxy(protocol, host, port);
    }
}
