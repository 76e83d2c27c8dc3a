package t3.common.net.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import app.utils.uuid.AppSettings;
import t3.common.auth.AuthConfig;
import t3.common.license.proxy.LicenseProxyConfig;
import t3.utils.crypto.passwords.Credentials2;

/**
 * The proxy through which the application reaches the licence portal and other web services, with
 * its basic-auth user, taken from the application settings.
 */
public class ConnectionSettings {

    private final ProxySelector proxySelector;
    private final String username;
    private final Credentials2 credentials;

    private ConnectionSettings(ProxySelector proxySelector, String username, Credentials2 credentials) {
        this.proxySelector = proxySelector;
        this.username = username;
        this.credentials = credentials;
    }

    /**
     * The licence portal's own proxy mode and credentials when the settings give it a different
     * proxy, otherwise the application's network proxy.
     */
    public static ConnectionSettings from(AppSettings settings) {
        if (settings.isDifferentProxyForLicenseManager()) {
            LicenseProxyConfig config = settings.getProxyConfigForLicenseManager();
            ProxySelector selector = config.getProxyType() == ProxyMode.SYSTEM ? ProxySelector.getDefault() : fixed(Proxy.NO_PROXY);
            return new ConnectionSettings(selector, config.getUsername(), config.getCredentials());
        }
        return new ConnectionSettings(fixed(settings.getProxy()), "", new Credentials2(new char[0]));
    }

    private static ProxySelector fixed(Proxy proxy) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // A fixed proxy has no alternative to fall back to.
            }
        };
    }

    public ProxySelector getProxySelector() {
        return proxySelector;
    }

    /**
     * The proxy chosen for the licence portal's address.
     */
    public Proxy getProxy() {
        return ProxyResolver.resolve(proxySelector, URI.create(AuthConfig.INSTANCE.getLicensePortalApiUrl()));
    }

    public String getUsername() {
        return username;
    }

    public Credentials2 getCredentials() {
        return credentials;
    }
}
