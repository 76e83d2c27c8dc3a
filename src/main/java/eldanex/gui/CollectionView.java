package eldanex.gui;

import app.utils.connman.Connection2;
import t3.utils.query.model.DocsQuery;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Collection tab opened from the connection tree on one collection: its documents are paged with
 * find queries from the first page.
 */
public class CollectionView extends ExplorerCollectionTab implements ScriptEditor {

    CollectionView(FocusableControl pane, TabOpener appWindow, Connection2 connection, ComboField field,
            String databaseName, String collectionName) {
        super(pane, appWindow, connection, field, databaseName, collectionName);
    }

    public static CollectionView create(FocusableControl pane, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, String collectionName) {
        return new CollectionView(pane, appWindow, connection, field, databaseName, collectionName);
    }

    @Override
    public void reload() {
        refresh();
    }

    @Override
    public void setScript(String script) {
        setQueryText(script);
    }

    @Override
    public void setCursor(int pageSize, int offset) {
        runQueryPage(pageSize, offset);
    }

    /** Runs the built query from its first page; null means the tab is already disposed. */
    @Override
    protected void onQueryBuilt(DocsQuery options) {
        if (options != null) {
            runQueryPage(currentPageSize, 0);
        }
    }
}
