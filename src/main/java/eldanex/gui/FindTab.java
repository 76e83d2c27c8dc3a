package eldanex.gui;

import app.utils.connman.Connection2;
import t3.utils.query.model.DocsQuery;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Collection tab opened on a given find query, such as a saved query or a followed document
 * reference: the query parts are filled in before the tab runs it.
 */
public class FindTab extends ExplorerCollectionTab {

    FindTab(FocusableControl pane, TabOpener appWindow, Connection2 connection, ComboField field,
            String databaseName, String collectionName) {
        super(pane, appWindow, connection, field, databaseName, collectionName);
    }

    public static FindTab create(FocusableControl pane, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, String collectionName) {
        return new FindTab(pane, appWindow, connection, field, databaseName, collectionName);
    }

    public void setQuery(String query) {
        setQueryText(query);
    }

    public void setProjection(String projection) {
        setProjectionText(projection);
    }

    public void setSort(String sort) {
        setSortText(sort);
    }

    public void setSkip(int skip) {
        setSkipValue(skip);
    }

    public void setLimit(int limit) {
        setLimitValue(limit);
    }

    /** Runs the query and adds it to the query history. */
    public void runQuery(int pageSize, int offset) {
        runQuery(pageSize, offset, true);
    }

    @Override
    public void reload() {
        refresh();
    }

    /** Runs the built query from its first page; null means the tab is already disposed. */
    @Override
    protected void onQueryBuilt(DocsQuery options) {
        if (options != null) {
            runQueryPage(currentPageSize, 0);
        }
    }
}
