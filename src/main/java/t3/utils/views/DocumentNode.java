package t3.utils.views;

import java.util.HashMap;
import java.util.Map;

import app.utils.EditionFeature;
import t3.utils.state.ArgumentMap;

/**
 * The saved description of a view tab (welcome page, comparison, ...): its kind, its place among
 * the restored tabs and its properties, from which the view is rebuilt.
 */
public abstract class DocumentNode {

    protected final Map<String, Object> properties;

    protected DocumentNode() {
        this(new HashMap<>());
    }

    protected DocumentNode(Map properties) {
        this.properties = properties;
    }

    /** The kind of tab, under which the description is saved. */
    public abstract String getType();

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

    /** A saved property of the tab, or null when it was not written. */
    public Object get(String key) {
        return properties.get(key);
    }

    public void put(String key, Object value) {
        properties.put(key, value);
    }

    /** Builds the view of this tab; by default the panel that {@link #create} gives. */
    public DocumentView buildView(ArgumentMap args) {
        return create(args);
    }

    /** Creates the panel of this tab; types whose view is built otherwise do not override it. */
    public ViewPanel create(ArgumentMap args) {
        throw new UnsupportedOperationException(getType() + " is restored through its view's constructor");
    }
}
