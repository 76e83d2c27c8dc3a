package t3.utils.state;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.EditionFeature;
import t3.utils.views.DocumentView;

/**
 * Saved state of a component (window layout, tab, query builder part, ...), kept by name under
 * its type and version; the state of child components is kept under their state keys.
 */
public abstract class DocumentNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> values;

    protected DocumentNode() {
        this(new LinkedHashMap<>());
    }

    protected DocumentNode(Map values) {
        this.values = values;
    }

    /** The layout version of the saved state; states saved without one are version 1. */
    public int getVersion() {
        return get("version") instanceof Number n ? n.intValue() : 1;
    }

    public abstract String getType();

    /**
     * Builds the component that this state belongs to; states whose component is restored
     * through its (state, arguments) constructor do not override it.
     */
    public Object create(ArgumentMap arguments) {
        throw new UnsupportedOperationException(getType() + " is restored through its component's constructor");
    }

    /** Tabs are restored in ascending order. */
    public int getOrder() {
        return getTabOrder();
    }

    /** The position of the tab among the tabs of its document. */
    public int getTabOrder() {
        return 0;
    }

    /** The edition feature the view needs, or null when every edition opens it. */
    public EditionFeature getAppFeature() {
        return null;
    }

    /** Builds the view of this tab; by default the component that {@link #create} gives. */
    public DocumentView buildView(ArgumentMap args) {
        return (DocumentView) create(args);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** The saved values by name, including the states of child components. */
    public Map<String, Object> getOptions() {
        return values;
    }

    /**
     * Saves the state of a child component under the key its class names with its static
     * getSubordinateStateKey(); a child that has no state to save is left out.
     */
    public void add(Object component) {
        DocumentNode state = DocumentNodes.stateOf(component);

        if (state != null) {
            put(DocumentNodes.stateKey(component.getClass()), state);
        }
    }

    /** The saved state of a child component of the given class, or null if none was saved. */
    public DocumentNode getChild(Class componentClass) {
        Object child = values.get(DocumentNodes.stateKey(componentClass));

        return child instanceof DocumentNode ? (DocumentNode) child : null;
    }
}
