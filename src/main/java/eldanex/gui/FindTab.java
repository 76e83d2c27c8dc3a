package eldanex.gui;

import org.bson.BsonDocument;
import org.bson.Document;

import app.utils.CollationConverter;
import app.utils.connman.Connection2;
import app.utils.uuid.ViewType;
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

    /** Takes allowDiskUse and the collation from find options as ParsedQuery.getOptions() gives them. */
    public void setOptions(Document options) {
        setAllowDiskUse(options.getBoolean("allowDiskUse", false));
        Object collation = options.get("collation");
        setCollation(collation instanceof BsonDocument bson ? CollationConverter.parseCollation(bson.toJson())
                : collation instanceof Document doc ? CollationConverter.parseCollation(doc.toJson()) : null);
    }

    /** Shows the documents in the view that a saved query names (tree, table or JSON). */
    public void restoreViewState(Object viewState) {
        ViewType type = viewState instanceof ViewType v ? v : ViewType.fromPropertiesString(String.valueOf(viewState));
        if (documentsView == null) {
            return;
        }
        switch (type) {
            case TREE_VIEW -> documentsView.showTree();
            case TABLE_VIEW -> documentsView.showTable();
            case JSON_VIEW -> documentsView.showJson();
        }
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
