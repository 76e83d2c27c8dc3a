package app.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.utils.crypto.passwords.Credentials2;

/**
 * Saved database and SSH credentials of the connections, keyed by connection. User names are
 * persisted; passwords are held as Credentials2 objects, which keep their text encrypted, and
 * written by SharedResourcesManager.
 */
public final class ConnectionCredentialStore {
    public static final ConnectionCredentialStore INSTANCE = new ConnectionCredentialStore();

    private final PropertyStore names = AppContext.getInstance().getStore("connection-users");
    private final Map<String, Credentials2> secrets = new ConcurrentHashMap<>();

    private ConnectionCredentialStore() {
    }

    private String getName(String key) {
        return names.get(key);
    }

    private void setName(String key, String value) {
        names.put(key, value);
        names.save();
    }

    private Credentials2 getSecret(String key) {
        return secrets.getOrDefault(key, new Credentials2());
    }

    private void setSecret(String key, Credentials2 value) {
        SharedResourcesManager.INSTANCE.secretChanged(key, value);
        if (value == null) {
            secrets.remove(key);
        } else {
            secrets.put(key, value);
        }
    }

    public String getUsername(Object id) {
        return getName(id + ".user");
    }

    public void setUsername(Object id, String username) {
        setName(id + ".user", username);
    }

    public String getSSHUsername(Object id) {
        return getName(id + ".sshUser");
    }

    public void setSSHUsername(Object id, String username) {
        setName(id + ".sshUser", username);
    }

    public Credentials2 getPassword(Object id) {
        return getSecret(id + ".password");
    }

    public void setPassword(Object id, Credentials2 password) {
        setSecret(id + ".password", password);
    }

    public Credentials2 getSSHPassword(Object id) {
        return getSecret(id + ".sshPassword");
    }

    public void setSSHPassword(Object id, Credentials2 password) {
        setSecret(id + ".sshPassword", password);
    }
}
