package t3.eldanex.gui.search;

import java.util.HashMap;
import java.util.Map;

import app.utils.connman.Connection2;
import eldanex.gui.search.SearchTabPage;
import t3.utils.state.ArgumentMap;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * A new "Search in" tab that searches the documents of a connection's database (or one
 * collection) for a text.
 */
public class SearchTab extends SearchTabPage {

    private SearchTab(eldanex.gui.search.SearchTab settings, ArgumentMap args) {
        super(settings, args);
    }

    public static SearchTab create(Connection2 connection, String database, String collection, FocusableControl parent) {
        Map<String, Object> state = new HashMap<>();
        state.put("connectionId", connection.getId().toString());
        state.put("database", database);
        state.put("collection", collection);
        return new SearchTab(new eldanex.gui.search.SearchTab(state), new ArgumentMap("parent", parent));
    }

    /** Lays the search form out once the tab holds it. */
    public void load() {
        layout(true, true);
    }
}
