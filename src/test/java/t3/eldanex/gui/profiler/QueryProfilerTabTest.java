package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.profiler.model.DocumentField;
import t3.eldanex.gui.profiler.util.ProfilerStatusReader;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.query.model.DataSource2;

/**
 * The query profiler reads the system.profile entries of the collection and the time frame chosen
 * in its filter combos, and offers the next page of query groups while more follow.
 */
class QueryProfilerTabTest {

    @Test
    void filterCombosChooseTheProfileEntries() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            long now = System.currentTimeMillis();
            MongoDatabase shop = connection.getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("_id", 1));
            shop.getCollection("customers").insertOne(new Document("_id", 1));
            shop.getCollection("profile").insertMany(List.of(
                    entry("shop.orders", new Date(now - 60_000)),
                    entry("shop.orders", new Date(now - 2 * 86_400_000L)),
                    entry("shop.orders", new Date(now - 20 * 86_400_000L)),
                    entry("shop.customers", new Date(now - 60_000))));
            connection.getDatabase("admin").runCommand(new Document("renameCollection", "shop.profile").append("to", "shop.system.profile"));

            QueryProfilerTab tab = new QueryProfilerTab(shell, "shop", null);
            tab.activeConnection = connection;
            invoke(tab, "buildToolbar", tab);
            invoke(tab, "loadCollections", 0);
            long end = System.currentTimeMillis() + 5000;
            while (tab.collectionCombo.getItemCount() < 3 && System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            tab.collectionCombo.select(tab.collectionCombo.indexOf("orders"));
            tab.resultsCombo.select(tab.resultsCombo.indexOf("7 days"));

            @SuppressWarnings("unchecked")
            List<Document> filters = (List<Document>) invoke(tab, "buildFilterDocuments");
            List<Document> entries = shop.getCollection("system.profile").aggregate(filters).into(new ArrayList<>());
            assertEquals(2, entries.size());
            assertEquals(List.of("shop.orders"), entries.stream().map(e -> e.getString("ns")).distinct().toList());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void nextPageTurnsOnWhileMoreGroupsFollow() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            List<Document> entries = new ArrayList<>();
            for (int i = 0; i < 11; i++) {
                entries.add(entry("shop.orders", new Date()).append("queryHash", "H" + i));
            }
            connection.getDatabase("shop").getCollection("profile").insertMany(entries);
            connection.getDatabase("admin").runCommand(new Document("renameCollection", "shop.profile").append("to", "shop.system.profile"));

            DocumentsPanel groups = new DocumentsPanel(new Composite(shell, SWT.NONE), connection, TableMode.RESULTS_TABLE);
            groups.setColumns(DocumentField.getGroupByTableColumns(true));
            groups.setPageSize(10);
            groups.setQueryRunner(DataSource2.create("shop", "system.profile",
                    ProfilerStatusReader.buildPipeline(null, ProfilerStatusReader.groupByHashPipeline()), AggregationOptions.builder().build()));
            groups.runQuery(groups.getPageSize(), 0);
            long end = System.currentTimeMillis() + 5000;
            while (groups.isBusy() && System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            groups.updateNavigationState();
            Field next = DocumentsPanel.class.getDeclaredField("nextPageItem");
            next.setAccessible(true);
            assertEquals(10, groups.table.getItemCount());
            assertTrue(((ToolItem) next.get(groups)).getEnabled());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static Document entry(String ns, Date ts) {
        return new Document("op", "query").append("ns", ns).append("millis", 120).append("ts", ts);
    }

    private static Object invoke(QueryProfilerTab tab, String name, Object... args) throws Exception {
        for (Method method : QueryProfilerTab.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(tab, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
