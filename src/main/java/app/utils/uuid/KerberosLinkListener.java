package app.utils.uuid;

/**
 * The application's persistent flags, kept in their own settings store and written out by flush.
 */
public class KerberosLinkListener {

    private final PropertyStore store = AppContext.getInstance().getStore("persistent-flags");

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    /** Stores the flag and writes the store. */
    public void putBoolean(String key, boolean value) {
        store.put(key, value);
        store.save();
    }

    public void flush() {
        store.save();
    }
}
