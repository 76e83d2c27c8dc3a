package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filter fields of a current-operations query, merged into the currentOp command.
 */
public class FilterSpec {

    private final Map<String, Object> fields;

    public FilterSpec(Map<String, Object> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(fields);
    }
}
