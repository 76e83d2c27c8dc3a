package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;

/**
 * The update-documents dialog's run: a $set on every document that matches a query on a nested
 * field changes those documents and no other.
 */
class UpdateDocumentsTaskTest {

    @Test
    void updateChangesEveryMatchingDocument() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            var orders = connection.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("ship", new Document("city", "Oslo")),
                    new Document("_id", 2).append("ship", new Document("city", "Bergen")),
                    new Document("_id", 3).append("ship", new Document("city", "Oslo"))));
            new UpdateDocumentsTask(new ViewContext(null), connection, "shop", "orders", false, true, false,
                    new Document("ship.city", "Oslo"), new Document("$set", new Document("flag", true))).execute();
            List<Object> flags = new ArrayList<>();
            orders.find().sort(new Document("_id", 1)).forEach(document -> flags.add(document.get("flag")));
            assertEquals(java.util.Arrays.asList(true, null, true), flags);
        } finally {
            server.shutdownNow();
        }
    }
}
