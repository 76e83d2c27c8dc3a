package app.utils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A read-only map whose entries cannot be changed through setValue.
 */
class KeyValueMap extends AbstractMap {

    private final Map values;

    KeyValueMap(Map values) {
        this.values = new LinkedHashMap(values);
    }

    @Override
    public Set entrySet() {
        Set entries = new LinkedHashSet();
        for (Object e : values.entrySet()) {
            entries.add(new KeyValueEntry(this, ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue()));
        }
        return entries;
    }
}
