package t3.utils.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy server given by protocol, host and port, as the network settings hold it.
 */
public class ProxyConfig {
    private final ProxyProtocol protocol;
    private final String host;
    private final int port;

    public ProxyConfig(ProxyProtocol protocol, String host, int port) {
        this.protocol = protocol == null ? ProxyProtocol.NONE : protocol;
        this.host = host == null ? "" : host;
        this.port = port;
    }

    public ProxyProtocol getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** The java.net proxy for this server; NO_PROXY without a protocol or host. */
    public Proxy toProxy() {
        return toProxy(protocol, host, port);
    }

    static Proxy toProxy(ProxyProtocol protocol, String host, int port) {
        if (protocol == null || protocol == ProxyProtocol.NONE || host == null || host.isBlank()) {
            return Proxy.NO_PROXY;
        }
        Proxy.Type type = protocol == ProxyProtocol.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        return new Proxy(type, InetSocketAddress.createUnresolved(host, port));
    }
}
