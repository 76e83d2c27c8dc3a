package t3.utils.query.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.plan.ExplainMode;

/**
 * The explain tab asks the server for the plan of the tab's find; a server without the explain
 * command refuses, and that refusal is what the tab shows.
 */
class ExplainQueryTest {

    @Test
    void explainReachesTheServerWithTheFind() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("qty", 3));
            ParsedQuery query = ParsedQuery.of(connection, "shop", "orders").withQueryAndProjection("{\"qty\": {\"$gt\": 2}}", "{}");
            MongoCommandException refused = assertThrows(MongoCommandException.class, () -> query.explain(ExplainMode.QUERY_PLANNER));
            assertEquals("no such command: 'explain'", refused.getErrorMessage());
        } finally {
            server.shutdownNow();
        }
    }
}
