package t3.utils.querying.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReplicaConnectException;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.query.QueryCriteria;

/**
 * A query on a MongoDB server, through the program's own connection and query code.
 */
class QueryPipelineTest {

    private static MongoConnectionInfo info(int port) throws Exception {
        return ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port + "/?serverSelectionTimeoutMS=2000").getKey();
    }

    @Test
    void findReturnsTheMatchingPageInOrderAndAnAbsentServerFailsTheConnect() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(info(port))) {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("qty", 5),
                    new Document("_id", 2).append("qty", 1), new Document("_id", 3).append("qty", 9),
                    new Document("_id", 4).append("qty", 7)));
            QueryCriteria criteria = new QueryCriteria(new Document("qty", new Document("$gt", 2)));

            assertTrue(new QueryPipeline().runQuery(connection, "orders", "shop", criteria, "{qty: -1}", 1, 2, null, 0));
            assertEquals(List.of(4, 1), criteria.getDocuments().stream().map(d -> d.get("_id")).toList());
        } finally {
            server.shutdownNow();
        }
        assertThrows(ReplicaConnectException.class, () -> MongoConnectionResolver.getInstance().connect(info(port)));
    }
}
