package eldanex.gui;

import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import t3.utils.query.model.DocsQuery;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Tab over a MongoDB view: the view's documents are paged with find queries like a collection's,
 * while the view definition stays as given.
 */
public class CollectionTab extends ExplorerCollectionTab {

    final IndexSpec view;

    CollectionTab(FocusableControl pane, TabOpener appWindow, Connection2 connection, ComboField field,
            String databaseName, IndexSpec view) {
        super(pane, appWindow, connection, field, databaseName, view.name);
        this.view = view;
    }

    public static CollectionTab create(FocusableControl pane, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, IndexSpec view) {
        return new CollectionTab(pane, appWindow, connection, field, databaseName, view);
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
