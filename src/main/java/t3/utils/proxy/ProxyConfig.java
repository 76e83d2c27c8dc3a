package t3.utils.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import app.utils.uuid.AppSettings;
import t3.utils.crypto.passwords.Credentials2;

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

    /** The user name of the proxy's basic authentication, as entered in the network settings. */
    public String getProxyUser() {
        return AppSettings.getInstance().getProxyConfigForLicenseManager().getUsername();
    }

    /** The password of the proxy's basic authentication, as entered in the network settings. */
    public Credentials2 getProxyCredentials() {
        return AppSettings.getInstance().getProxyConfigForLicenseManager().getCredentials();
    }

    /** A selector that picks this proxy for every address. */
    public ProxySelector proxySelector() {
        Proxy proxy = toProxy();
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // A single configured proxy has no alternative to fall back to.
            }
        };
    }

    static Proxy toProxy(ProxyProtocol protocol, String host, int port) {
        if (protocol == null || protocol == ProxyProtocol.NONE || host == null || host.isBlank()) {
            return Proxy.NO_PROXY;
        }
        Proxy.Type type = protocol == ProxyProtocol.SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        return new Proxy(type, InetSocketAddress.createUnresolved(host, port));
    }
}
