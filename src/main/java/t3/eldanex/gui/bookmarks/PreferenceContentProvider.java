package t3.eldanex.gui.bookmarks;

/**
 * The screens that keep a value of their own (such as the last opened file) in the settings, each
 * under its own store key.
 */
public enum PreferenceContentProvider {
    SQLTAB("sqltab"),
    INTELLISHELL("intellishell");

    private final String storeKey;

    PreferenceContentProvider(String storeKey) {
        this.storeKey = storeKey;
    }

    public String getStoreKey() {
        return storeKey;
    }
}
