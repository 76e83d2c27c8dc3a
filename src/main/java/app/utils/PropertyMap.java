package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A copy of a saved-state map that can be extended and read back key by key.
 */
public class PropertyMap {

    private final Map<String, Object> values;

    public PropertyMap(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }
}
