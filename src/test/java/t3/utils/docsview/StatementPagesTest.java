package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.DocumentResult;
import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionStringParser;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentToolbarModel;
import app.utils.docsview.KeyBuilder;
import app.utils.document.Collection2;
import app.utils.uuid.ViewType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.context.ConnectionContext;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.DocsQuery;
import t3.utils.sql.parser.CollectionView;

/**
 * The results view of a statement with OFFSET pages from the statement's offset on: the pager's
 * page start is added to the offset, and the next page is read from the server once the first
 * page has been read. A statement's LIMIT holds on later pages.
 */
class StatementPagesTest {

    @Test
    void pagesStartAtTheOffset() throws Exception {
        assertEquals(List.of(List.of(3, 4, 5, 6, 7, 8, 9, 10, 11, 12), List.of(13, 14, 15, 16, 17, 18, 19)),
                firstTwoPages("select n from lines order by n offset 3"));
    }

    @Test
    void laterPagesKeepTheLimit() throws Exception {
        assertEquals(List.of(10, 11, 12, 13, 14), firstTwoPages("select n from lines order by n limit 15").get(1));
    }

    /** The n of each document of the first and the next page of the statement over lines n = 0..19, pages of 10. */
    private static List<List<Object>> firstTwoPages(String statement) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            List<Document> lines = new ArrayList<>();
            for (int n = 0; n < 20; n++) {
                lines.add(new Document("_id", n).append("n", n));
            }
            connection.getDatabase("shop").getCollection("lines").insertMany(lines);
            DocumentToolbarModel view = new DocumentToolbarModel(shell, KeyBuilder.SQL_QUERY, new Context(),
                    null, ViewType.TABLE_VIEW, EditionFeature.SQL_QUERY);
            view.pageSize = 10;
            DocsQuery query = CollectionView.parse(statement).statementAt(0).getQuery();
            query.setDatabaseName("shop");
            view.setQuery(connection, query);
            List<Object> firstPage = shown(view, null);
            DocumentResult first = view.queryResult;
            view.nextPage();
            return List.of(firstPage, shown(view, first));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    /** The n of each document of the page after the given one, once the view has read it. */
    private static List<Object> shown(DocsViewBase view, DocumentResult before) throws InterruptedException {
        Display display = Display.getDefault();
        long until = System.currentTimeMillis() + 10000;
        while ((view.queryResult == null || view.queryResult == before || view.queryResult.isPending()) && System.currentTimeMillis() < until) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        List<Object> page = new ArrayList<>();
        for (Object document : view.queryResult.getDocuments().getDocuments()) {
            page.add(DocumentCodec.toDocument((Collection2) document).get("n"));
        }
        return page;
    }

    /** The application's context as far as the results view asks it: its documents service. */
    private static final class Context implements ConnectionContext {
        private final ViewContext docsView = new ViewContext(null);

        @Override
        public ConnectionManager getConnectionManager() {
            return null;
        }

        @Override
        public Connection2 getConnection() {
            return null;
        }

        @Override
        public ViewContext getDocsView() {
            return docsView;
        }

        @Override
        public t3.utils.importexport.ImportExportService getQueryRunner() {
            return null;
        }

        @Override
        public void cancelDocsEvent(DocsViewEvent event) {
        }

        @Override
        public app.utils.ValueFormat getValueFormat() {
            return new JsonFormatter();
        }

        @Override
        public t3.utils.c.JobManager getJobBuilder() {
            return null;
        }

        @Override
        public app.utils.DocsViewContext createFactory() {
            return null;
        }
    }
}
