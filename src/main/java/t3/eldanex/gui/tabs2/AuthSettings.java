package t3.eldanex.gui.tabs2;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.config.NodeTab;
import t3.utils.config.TabConfig;

/**
 * Saved description of an All Collection Statistics tab, with the database it shows.
 */
public class AuthSettings extends TabConfig {

    public AuthSettings() {
    }

    public AuthSettings(Map map) {
        super(map);
    }

    public String get(String key) {
        return properties.get(key);
    }

    public AuthSettings append(String key, String value) {
        properties.put(key, value);
        return this;
    }

    @Override
    public String getType() {
        return "AllCollectionStatsTab";
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public NodeTab createInstance(ArgumentMap args) {
        return new CollectionStatsTab(this, args);
    }
}
