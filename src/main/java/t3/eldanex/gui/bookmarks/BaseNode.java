package t3.eldanex.gui.bookmarks;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * One value that a screen keeps in the settings under its store key, such as the path of the file
 * last opened in it.
 */
public class BaseNode {

    private static final String STORE_NAME = "screen-values";

    private final String key;

    public BaseNode(String key) {
        this.key = key;
    }

    public String getValue() {
        return store().get(key);
    }

    /** Stores the value at once; null clears it. */
    public void setValue(String value) {
        PropertyStore store = store();
        store.put(key, value);
        store.save();
    }

    private static PropertyStore store() {
        return AppContext.getInstance().getStore(STORE_NAME);
    }
}
