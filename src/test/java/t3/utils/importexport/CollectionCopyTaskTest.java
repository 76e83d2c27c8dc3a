package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.TaskState;

/**
 * A pasted collection's task in the Operations pane ends once its copy has finished, so the
 * parent Copy Collections task counts it; a copy of an empty collection makes the collection.
 */
class CollectionCopyTaskTest {

    @Test
    void copyCompletesItsTask() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            TaskManager manager = new TaskManager(task -> { });
            ProgressTask copy = manager.newTask().name("orders → orders").build();
            new ImportExportService(manager, null, null).copyCollection(connection, "shop", "orders", copy,
                    connection, "archive", "orders", DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, false, true, false);
            for (int i = 0; i < 100 && !copy.isFinished(); i++) {
                Thread.sleep(50);
            }
            assertEquals(TaskState.COMPLETED, copy.getState());
            assertEquals(1, connection.getDatabase("archive").getCollection("orders").countDocuments());
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void copyOfAnEmptyCollectionMakesIt() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").createCollection("logs");
            TaskManager manager = new TaskManager(task -> { });
            ProgressTask copy = manager.newTask().name("logs → logs_copy").build();
            new ImportExportService(manager, null, null).copyCollection(connection, "shop", "logs", copy,
                    connection, "shop", "logs_copy", DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, false, true, false);
            for (int i = 0; i < 100 && !copy.isFinished(); i++) {
                Thread.sleep(50);
            }
            assertTrue(connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("logs_copy"));
        } finally {
            server.shutdownNow();
        }
    }
}
