/*
 * Holds a snapshot of a connection's SSL/TLS settings taken from MongoConnectionInfo, and tells
 * XStream to leave out the client certificate password when it serializes the object. The
 * no-argument constructor leaves every field at its default.
 */
package t3.utils.connman.version;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.ssl.SslProtocol;
import t3.utils.ssl.CertificatePreference;

public class ConnectionSettings {
    private boolean enabled;
    private CertificatePreference auth;
    private String user;
    private String host;
    private boolean verbose;
    private boolean hasHost;
    private boolean keyAuth;

    private char[] key = new char[0];
    private String path = null;
    private SslProtocol proxy;

    public ConnectionSettings() {
        this.verbose = false;
    }

    public ConnectionSettings(MongoConnectionInfo info) {
        this.enabled = info.isUseSSL();
        this.auth = info.getSslTlsPreference();
        // Both certificate paths are copied only when SSL is enabled; otherwise they are empty
        // strings, so hasHost is false.
        this.user = enabled ? info.getRootCACertPath() : "";
        this.host = enabled ? info.getClientCertPath() : "";
        this.verbose = info.isAllowInvalidHostnames();
        this.hasHost = !Strings.isNullOrEmpty(host);
        // The password counts only when SSL is enabled, e.g. a stored password with SSL off gives
        // keyAuth false and an empty key.
        this.keyAuth = this.enabled && info.isUseClientCertPassword();
        // The password chars are cloned inside the callback, and a null password becomes an empty
        // array, so key is never null.
        key = keyAuth ? info.getSslClientCertPassword().withPassword(cs -> cs != null ? cs.clone() : new char[0]) : new char[0];
        this.path = info.getSslTlsVersion();
        this.proxy = info.getSslProtocol();
    }

    /** The client certificate password is left out of the XML, so it is never written as plain text. */
    public static void configureXStream(XStream xStream) {
        xStream.omitField(ConnectionSettings.class, "key");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CertificatePreference getAuth() {
        return auth;
    }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean hasHost() {
        return hasHost;
    }

    public boolean isKeyAuth() {
        return keyAuth;
    }

    public char[] getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public SslProtocol getProxy() {
        return proxy;
    }

}
