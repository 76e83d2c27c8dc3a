package app.utils.uuid;

import java.util.HashMap;
import java.util.Map;

import app.utils.AppPaths;

/**
 * The application's named setting stores, each in its own file in the roaming directory.
 */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();
    private static final int MAX_STORE_SIZE = 1 << 20;

    private final Map<String, PropertyStore> stores = new HashMap<>();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static AppContext current() {
        return INSTANCE;
    }

    /** The store of the given name, read from its file when first asked for. */
    public synchronized PropertyStore getStore(String name) {
        return stores.computeIfAbsent(name,
                n -> PropertyStore.create(MAX_STORE_SIZE, AppPaths.getRoamingFile(n + ".settings").toFile()));
    }

    public Preferences getPreferences(String name) {
        return new Preferences(getStore(name));
    }
}
