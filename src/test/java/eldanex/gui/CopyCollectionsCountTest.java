package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.state.StateStore;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tree.DatabaseNode;

/**
 * A finished paste of collections reads its whole count in the Operations pane: one collection
 * copied reads 1/1. A cancelled copy keeps the count it reached.
 */
class CopyCollectionsCountTest {

    private static final MongoServer SERVER = new MongoServer(new MemoryBackend());
    private static TabOpener window;
    private static TreeItem connection;

    @BeforeAll
    static void connect() throws Exception {
        int port = SERVER.bind().getPort();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            for (String big : List.of("big1", "big2", "big3")) {
                client.getDatabase("shop").getCollection(big).insertMany(
                        IntStream.range(0, 30_000).mapToObj(i -> new Document("item", i)).toList());
            }
            client.getDatabase("archive").getCollection("old").insertOne(new Document("item", "ink"));
        }
        StateStore.init(Files.createTempDirectory("state").resolve("state"));
        window = TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
        info.setName("Copy 106");
        new AppController(window).connectInBackground(info, window.getConnectionHandler(), null, ConnectionOrigin.CONNECT);
        until(() -> window.getViewTree().getViewer().getTree().getItemCount() > 0);
        connection = window.getViewTree().getViewer().getTree().getItem(0);
        window.getViewTree().getViewer().setExpandedState(connection.getData(), true);
        until(() -> connection.getItemCount() > 1);
        DatabaseNode shop = database(connection, "shop");
        window.getViewTree().getViewer().setExpandedState(shop, true);
        until(() -> shop.findCollection("big3") != null);
    }

    @AfterAll
    static void stop() {
        SERVER.shutdownNow();
    }

    @Test
    void finishedCopyShowsItsWholeCount() throws Exception {
        ProgressTask copy = paste("orders");
        until(copy::isFinished);

        assertEquals("Copy Collections -  (1/1)", copy.getTitle());
    }

    @Test
    void cancelledOnlyCopyDoesNotFillTheCount() throws Exception {
        ProgressTask copy = paste("big1");
        window.getNavigator().getOperationsState().cancel(copy.getChildren().get(0));
        until(copy::isFinished);

        assertEquals("Copy Collections -  (0/1)", copy.getTitle());
    }

    @Test
    void cancelledCopyKeepsTheCountItReached() throws Exception {
        ProgressTask copy = paste("big2", "big3");
        window.getNavigator().getOperationsState().cancel(copy);
        until(() -> copy.getChildren().stream().allMatch(ProgressTask::isFinished));
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);

        assertEquals("Copy Collections -  (0/2)", copy.getTitle());
    }

    /** The paste of the named collections of shop onto archive, behind the copy gate; returns its task. */
    private static ProgressTask paste(String... names) throws InterruptedException {
        DatabaseNode shop = database(connection, "shop");
        TaskManager operations = window.getNavigator().getOperationsState();
        int before = operations.getTasks().size();
        window.startCopyCollections(Arrays.stream(names).map(shop::findCollection).toList(), null, database(connection, "archive"));
        until(() -> operations.getTasks().size() > before);
        return operations.getTasks().get(before);
    }

    private static DatabaseNode database(TreeItem connection, String name) {
        for (TreeItem item : connection.getItems()) {
            if (item.getText().equals(name)) {
                return (DatabaseNode) item.getData();
            }
        }
        throw new AssertionError(name + " not in the tree");
    }

    /** Runs the display until the condition holds, for at most ten seconds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
