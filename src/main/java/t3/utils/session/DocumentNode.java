package t3.utils.session;

import java.util.HashMap;
import java.util.Map;

import t3.utils.state.ArgumentMap;

/**
 * Saved-session state of a tab page, kept by name under its type, from which the page is restored;
 * pages of higher priority are restored first.
 */
public abstract class DocumentNode {

    protected final Map<String, Object> values;

    protected DocumentNode() {
        this(new HashMap<>());
    }

    protected DocumentNode(Map values) {
        this.values = values;
    }

    /** The kind of page, under which the state is saved. */
    public abstract String getType();

    public int getPriority() {
        return 0;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The saved values by name. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** Restores the page; states whose page is restored through its own constructor do not override it. */
    public TabPage createTabPage(ArgumentMap properties) {
        throw new UnsupportedOperationException(getType() + " is restored through its page's constructor");
    }
}
