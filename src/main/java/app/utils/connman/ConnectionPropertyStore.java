package app.utils.connman;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * Per-connection properties such as the last access time, kept in their own settings file.
 */
public final class ConnectionPropertyStore {
    public static final ConnectionPropertyStore INSTANCE = new ConnectionPropertyStore();

    private final PropertyStore store = AppContext.getInstance().getStore("connection-properties");

    private ConnectionPropertyStore() {
    }

    private static String key(Object id, String name) {
        return id + "." + name;
    }

    public String getProperty(Object id, String name) {
        return store.get(key(id, name));
    }

    public void setProperty(Object id, String name, String value) {
        store.put(key(id, name), value);
        store.save();
    }

    public void removeProperty(Object id, String name) {
        store.put(key(id, name), null);
        store.save();
    }
}
