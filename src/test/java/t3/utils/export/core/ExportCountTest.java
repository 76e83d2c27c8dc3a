package t3.utils.export.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.export.CollectionMode;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.importexport.sink.ConnectionSink;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.importexport.task.ExportTask;

/**
 * An export knows how many documents its query gives before it writes them, so the operations pane
 * can show its progress while it runs.
 */
class ExportCountTest {

    @Test
    void exportTaskTakesItsTotalFromTheQuery() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
        ConnectionRegistry2.register(new ConnectionRegistry() {
            @Override
            public MongoConnectionInfo create(UUID parentId) {
                return null;
            }

            @Override
            public MongoConnectionInfo getConnection(UUID id) {
                return info;
            }
        });
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(info, null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("qty", 5),
                    new Document("qty", 7), new Document("qty", 1), new Document("qty", 9)));
            FindQuerySource query = new FindQuerySource(info.getId(), "shop", "orders", "{ qty: { $gt: 2 } }", null, null, 0, 0, false, null);
            FixedConnectionProvider provider = new FixedConnectionProvider(connection);
            CollectionSource source = query.createSinks(ExportContext.of(provider, false, "", false, null, null)).get(0).getSecond();
            ExportTask task = new ExportTask(source, new ConnectionSink(provider, "shop", "copy",
                    CollectionMode.DROP_EXISTING_COLLECTION, DocumentInsertionMode.ABORT, false));

            task.run();

            assertEquals(3, task.getTotal());
            assertTrue(task.isProgressKnown());
        } finally {
            server.shutdownNow();
        }
    }
}
