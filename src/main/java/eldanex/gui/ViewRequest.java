package eldanex.gui;

import app.utils.connman.Connection2;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Request to open a collection tab on one collection, in the editor of the given pane; the main
 * window resolves it to the opened tab.
 */
public class ViewRequest {

    private final FocusableControl focusable;
    private final Connection2 connection;
    private final String database;
    private final String collection;

    public ViewRequest(FocusableControl focusable, Connection2 connection, String database, String collection) {
        this.focusable = focusable;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public FocusableControl getFocusable() {
        return focusable;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
