/*
 * Snapshot of a results panel's query text and query model. When it is built, the tab's current
 * connection and database name are set on that model.
 */
package t3.eldanex.gui.sqltab;

import t3.utils.sql.parser.DocsViewPanel;
import t3.utils.query.model.DocsQuery;

class SqlTabState {
    final String queryText;
    private final DocsQuery resultsModel;
    final SqlTab tab;

    public SqlTabState(SqlTab sqlTab, DocsViewPanel resultsPanel) {
        tab = sqlTab;
        queryText = resultsPanel.getQueryText();
        resultsModel = resultsPanel.getQuery();
        resultsModel.setConnection(sqlTab.getConnection());
        resultsModel.setDatabaseName(sqlTab.getDatabaseName());
    }

    public String getQueryText() {
        return queryText;
    }

    public DocsQuery getResultsModel() {
        return resultsModel;
    }
}
