package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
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
import t3.utils.tasks.TaskManager;
import t3.utils.tree.DatabaseNode;

/**
 * A finished paste of collections reads its whole count in the Operations pane: one collection
 * copied reads 1/1.
 */
class CopyCollectionsCountTest {

    @Test
    void finishedCopyShowsItsWholeCount() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            client.getDatabase("archive").getCollection("old").insertOne(new Document("item", "ink"));
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener window = TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
            MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
            info.setName("Copy 106");
            new AppController(window).connectInBackground(info, window.getConnectionHandler(), null, ConnectionOrigin.CONNECT);
            until(() -> window.getViewTree().getViewer().getTree().getItemCount() > 0);
            TreeItem connection = window.getViewTree().getViewer().getTree().getItem(0);
            window.getViewTree().getViewer().setExpandedState(connection.getData(), true);
            until(() -> connection.getItemCount() > 1);
            DatabaseNode shop = database(connection, "shop");
            window.getViewTree().getViewer().setExpandedState(shop, true);
            until(() -> shop.findCollection("orders") != null);

            // the paste of a copied collection onto a database, behind the copy gate
            window.startCopyCollections(List.of(shop.findCollection("orders")), null, database(connection, "archive"));
            TaskManager operations = window.getNavigator().getOperationsState();
            until(() -> !operations.getTasks().isEmpty() && operations.getTasks().get(0).isFinished());

            assertEquals("Copy Collections -  (1/1)", operations.getTasks().get(0).getTitle());
        } finally {
            server.shutdownNow();
        }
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
