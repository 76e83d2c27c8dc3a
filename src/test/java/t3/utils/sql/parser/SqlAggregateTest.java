package t3.utils.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.sql.parser.errors.SqlParseException;

/**
 * The SQL tab's statements that group, aggregate or join become aggregations whose rows come back
 * from the server as the tab's aggregate branch reads them; a HAVING on a field that is not grouped
 * is refused with the HAVING clause's message.
 */
class SqlAggregateTest {
    private MongoServer server;
    private Connection2 connection;

    @BeforeEach
    void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null);
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("city", "Leeds").append("item", "pen").append("qty", 3).append("cust", 10),
                new Document("_id", 2).append("city", "York").append("item", "ink").append("qty", 7).append("cust", 11),
                new Document("_id", 3).append("city", "Leeds").append("item", "pad").append("qty", 4).append("cust", 10),
                new Document("_id", 4).append("city", "Hull").append("item", "cap").append("qty", 2).append("cust", 12)));
        connection.getDatabase("shop").getCollection("customers").insertMany(List.of(
                new Document("_id", 10).append("name", "Ann"), new Document("_id", 11).append("name", "Bob")));
    }

    @AfterEach
    void stop() {
        connection.close();
        server.shutdownNow();
    }

    /** Runs the statement as the SQL tab does: its connection and database set, then its cursor. */
    private List<Document> rows(String sql) {
        DocsQuery query = CollectionView.parse(sql).statementAt(0).getQuery();
        query.setConnection(connection);
        query.setDatabaseName("shop");
        List<Document> rows = new ArrayList<>();
        try (MongoCursor<Document> cursor = query.openCursor()) {
            cursor.forEachRemaining(rows::add);
        }
        return rows;
    }

    @Test
    void groupedStatementsGiveOneRowPerGroup() {
        assertEquals(List.of(new Document("city", "Leeds").append("total", 7).append("n", 2),
                new Document("city", "York").append("total", 7).append("n", 1)),
                rows("select city, sum(qty) as total, count(*) as n from orders group by city having sum(qty) > 5 order by total desc, city"));
        assertEquals(List.of(new Document("AVG(qty)", 4.0).append("MIN(qty)", 2).append("MAX(qty)", 7)),
                rows("select avg(qty), min(qty), max(qty) from orders"));
        SqlParseException refused = assertThrows(SqlParseException.class,
                () -> rows("select city, sum(qty) from orders group by city having qty > 5"));
        assertEquals("qty must be present in GROUP BY", refused.getMessage());
    }

    @Test
    void joinGivesTheJoinedRows() {
        DocsQuery query = CollectionView.parse("select item, c.name from orders o join customers c on o.cust = c._id order by item")
                .statementAt(0).getQuery();
        assertEquals(DataSource2.class, query.getClass());
        assertEquals(List.of(new Document("_id", 2).append("item", "ink").append("c", new Document("name", "Bob")),
                new Document("_id", 3).append("item", "pad").append("c", new Document("name", "Ann")),
                new Document("_id", 1).append("item", "pen").append("c", new Document("name", "Ann"))),
                rows("select item, c.name from orders o join customers c on o.cust = c._id order by item"));
    }
}
