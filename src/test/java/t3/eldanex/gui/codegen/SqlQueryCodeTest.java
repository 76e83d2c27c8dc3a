package t3.eldanex.gui.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.query.model.DocsQuery;
import t3.utils.sql.parser.CollectionView;

/**
 * After a run the SQL tab's Query Code shows the statement's aggregation pipeline in the shell's
 * syntax, and keeps it when the tab resets the panel.
 */
class SqlQueryCodeTest {

    @Test
    void queryCodeShowsThePipelineAfterARun() {
        Shell window = new Shell(Display.getDefault());
        try {
            QueryCodePanel panel = new QueryCodePanel(window, 0, QueryTab.SQL_TAB);
            panel.languageCombo.select(panel.languageCombo.indexOf("MongoDB Shell"));
            DocsQuery query = CollectionView.parse("select city, count(*) as n from orders group by city").statementAt(0).getQuery();
            query.setDatabaseName("shop");
            panel.setQuery(query);
            panel.updateCode();
            panel.reset();
            assertEquals("use shop;\n\ndb.getCollection(\"orders\").aggregate([\n"
                    + "    { \"$group\" : { \"_id\" : { \"city\" : \"$city\" }, \"COUNT(*)\" : { \"$sum\" : NumberInt(1) } } },\n"
                    + "    { \"$project\" : { \"_id\" : NumberInt(0), \"city\" : \"$_id.city\", \"COUNT(*)\" : NumberInt(1) } },\n"
                    + "    { \"$project\" : { \"city\" : NumberInt(1), \"n\" : \"$COUNT(*)\" } }\n]);\n", panel.codeEditor.getText());
        } finally {
            window.dispose();
        }
    }
}
