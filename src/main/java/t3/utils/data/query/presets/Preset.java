package t3.utils.data.query.presets;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of option values that a SQL migration can start from instead of its defaults.
 */
public class Preset {

    private final String id;
    private final String name;
    private final Map<String, Object> values;

    public Preset(String id, String name, Map<String, Object> values) {
        this.id = id;
        this.name = name;
        this.values = new LinkedHashMap<>(values);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map getValues() {
        return values;
    }
}
