package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.docsview.KeyBuilder;
import app.utils.uuid.ViewType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.docsview.live.LiveCursorView;
import t3.utils.query.model.DataSource2;
import t3.utils.sql.parser.CollectionView;
import t3.utils.state.StateStore;

/**
 * The results view of a grouped statement, which the SQL tab builds without paging, shows all of
 * the statement's rows, also those past its first page.
 */
class GroupedResultsTest {

    @Test
    void groupedStatementShowsAllItsRows() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        AppController controller = new AppController(TabOpener.getCurrent());
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            List<Document> lines = new ArrayList<>();
            for (int n = 0; n < 120; n++) {
                lines.add(new Document("_id", n).append("grp", n % 60));
            }
            connection.getDatabase("shop").getCollection("lines").insertMany(lines);
            DataSource2 source = (DataSource2) CollectionView.parse("select grp, count(*) as c from lines group by grp")
                    .statementAt(0).getQuery();
            source.setDatabaseName("shop");
            source.setConnection(connection);

            // as SqlTab.showAggregateResults builds it, behind the SQL Query gate (no required feature)
            LiveCursorView view = new SqlBookmarkPanel(null, shell, KeyBuilder.SQL_QUERY, source, null, source.openCursor(),
                    controller, ViewType.TABLE_VIEW, null, 50, null);
            view.setConnection(connection);
            view.setPagingEnabled(false);

            Display display = Display.getDefault();
            long until = System.currentTimeMillis() + 10000;
            while ((view.getCurrentDocuments() == null || view.getCurrentDocuments().size() < 60)
                    && System.currentTimeMillis() < until) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals(60, view.getCurrentDocuments().size());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }
}
