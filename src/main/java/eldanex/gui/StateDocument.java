package eldanex.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.state.DocumentNode;

/**
 * Saved state of a database info bar: user, host, database, collection or view, index and
 * connection id, kept by name.
 */
public class StateDocument extends DocumentNode {

    private final Map<String, Object> values;

    public StateDocument() {
        this(new LinkedHashMap<>());
    }

    private StateDocument(Map<String, Object> values) {
        super(values);
        this.values = values;
    }

    /** Stores values that are not strings, such as the connection id. */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "DatabaseInfoBar";
    }
}
