package t3.utils.query.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The collection tab's find: query, projection and sort as typed in its boxes, with skip and
 * limit, read the documents they name.
 */
class FindQueryTest {

    @Test
    void findTakesQueryProjectionSortSkipAndLimit() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("item", "pen").append("qty", 3),
                    new Document("_id", 2).append("item", "ink").append("qty", 7),
                    new Document("_id", 3).append("item", "pad").append("qty", 1),
                    new Document("_id", 5).append("item", "eraser").append("qty", 5)));
            ParsedQuery query = ParsedQuery.of("shop", "orders")
                    .withQueryAndProjection("{\"qty\": {\"$gt\": 2}}", "{\"item\": 1}").withSort("{\"qty\": -1}").withSkip(1).withLimit(2);
            List<Object> items = new ArrayList<>();
            orders.find(query.getFilter()).projection(query.getProjection()).sort(query.getSort()).skip(1)
                    .limit(query.getLimit()).forEach(document -> items.add(document.get("item")));
            assertEquals(List.of("eraser", "pen"), items);
        } finally {
            server.shutdownNow();
        }
    }
}
