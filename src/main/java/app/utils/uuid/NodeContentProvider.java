package app.utils.uuid;

/**
 * Small integer flags of the application, such as notices already shown, kept in their own
 * settings store. An unset flag reads as 0.
 */
public class NodeContentProvider {

    private final PropertyStore store = AppContext.getInstance().getStore("app-settings-store");

    public int getInt(String key) {
        String value = store.get(key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putInt(String key, int value) {
        store.put(key, Integer.toString(value));
    }

    public void setInt(String key, int value) {
        putInt(key, value);
        store.save();
    }

    /** Clears every flag, so that the notices they stand for show again. */
    public void refresh() {
        store.clear();
        store.save();
    }

    public void flush() {
        store.save();
    }
}
