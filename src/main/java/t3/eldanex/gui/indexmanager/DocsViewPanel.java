/*
 * A saved document node for the index manager: openTab builds an IndexManagerTab bound to this
 * node, and that tab reads and writes the node's stored values through get and put.
 */
package t3.eldanex.gui.indexmanager;

import java.util.Map;

import t3.utils.config.ArgumentMap;
import t3.utils.tabs.DocumentNode;
import t3.utils.tabs.TabView;

public class DocsViewPanel extends DocumentNode {

    public DocsViewPanel() { super(); }

    public DocsViewPanel(Map args) { super(args); }

    @Override
    public int getVersion() { return 1; }

    @Override
    public String getType() { return "IndexManagerTab"; }

    /** A saved value of the tab: its connection id, database or collection. */
    Object get(String key) { return values.get(key); }

    void put(String key, Object value) { values.put(key, value); }

    public IndexManagerTab newIndexManagerTab(ArgumentMap args) {
        return new IndexManagerTab(this, args);
    }

    /**
     * Delegates to newIndexManagerTab, so a subclass that overrides that factory also changes what
     * openTab returns.
     */
    @Override
    public TabView openTab(ArgumentMap args) {
        return newIndexManagerTab(args);
    }
}
