package eldanex.gui;

import app.utils.connman.Connection2;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Collection tab opened from the connection tree on one collection: its documents are paged with
 * find queries from the first page, beside the visual query builder, the query code and the explain
 * plan.
 */
public class CollectionView extends CollectionTab2 implements ScriptEditor {

    CollectionView(FocusableControl pane, TabOpener appWindow, Connection2 connection, ComboField field,
            String databaseName, String collectionName) {
        super(pane, appWindow, connection, field, collectionName, databaseName);
    }

    public static CollectionView create(FocusableControl pane, TabOpener appWindow, Connection2 connection,
            ComboField field, String databaseName, String collectionName) {
        return new CollectionView(pane, appWindow, connection, field, databaseName, collectionName);
    }

    @Override
    public void setScript(String script) {
        setFilterText(script);
    }

    @Override
    public void setCursor(int pageSize, int offset) {
        requery(pageSize, offset);
    }

    /** Names the tab after the report that it shows. */
    public void setReportName(String reportName) {
        getTitleControl().setText(reportName);
    }

    /** Puts the filter into the query box, for the next run. */
    public void setFilterText(String filter) {
        filterText.setText(filter);
    }
}
