package t3.utils.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved description of a tab: its kind, its place among the restored tabs and its
 * properties, from which {@link #createInstance} rebuilds the tab.
 */
public abstract class TabConfig {

    protected final Map<String, String> properties;

    protected TabConfig() {
        this(new HashMap<>());
    }

    protected TabConfig(Map<String, String> properties) {
        this.properties = properties;
    }

    /** A saved property of the tab, or null when it was not written. */
    public String get(String key) {
        return properties.get(key);
    }

    /** Writes a property of the tab. */
    public TabConfig append(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /** The kind of tab, under which the description is saved. */
    public abstract String getType();

    /** Tabs are restored in ascending order. */
    public abstract int getOrder();

    public abstract NodeTab createInstance(ArgumentMap args);
}
