package app.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.utils.crypto.passwords.Credentials2;

/**
 * TLS material of the connections, keyed by each connection's secrets key: certificate paths
 * (persisted) and the client certificate password (held encrypted in Credentials2).
 */
public final class ConnectionSecrets {
    public static final ConnectionSecrets INSTANCE = new ConnectionSecrets();

    private final PropertyStore paths = AppContext.getInstance().getStore("connection-certificates");
    private final Map<String, Credentials2> passwords = new ConcurrentHashMap<>();

    private ConnectionSecrets() {
    }

    private void setPath(String key, String path) {
        paths.put(key, path);
        paths.save();
    }

    public String getClientCertPath(Object id) {
        return paths.get(id + ".clientCert");
    }

    public void setClientCertPath(Object id, String path) {
        setPath(id + ".clientCert", path);
    }

    public String getRootCAPath(Object id) {
        return paths.get(id + ".rootCA");
    }

    public void setRootCAPath(Object id, String path) {
        setPath(id + ".rootCA", path);
    }

    public Credentials2 getSSLClientCertPassword(Object id) {
        return passwords.get(String.valueOf(id));
    }

    public void setSSLClientCertPassword(Object id, Credentials2 password) {
        if (password == null) {
            passwords.remove(String.valueOf(id));
        } else {
            passwords.put(String.valueOf(id), password);
        }
    }
}
