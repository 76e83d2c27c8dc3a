package t3.eldanex.gui.profiler;

import t3.eldanex.gui.selector.ConnectionSelector;
import t3.utils.session.DocumentNode;

/**
 * The saved session state of a query profiler tab: its connection, database, grouping mode, combo
 * positions and the connection and database chosen in its selector.
 */
class DetailHeader extends DocumentNode {

    static final String TYPE = "QueryProfilerTab";

    @Override
    public String getType() {
        return TYPE;
    }

    /** Records the connection and database chosen in the tab's selector. */
    public void setSelector(ConnectionSelector selector) {
        if (null == selector || selector.isDisposed()) {
            return;
        }
        if (null != selector.getConnection()) {
            put("selectorConnectionId", selector.getConnection().getId().toString());
        }
        put("selectorDatabase", selector.getDatabase());
    }
}
