package t3.utils.shell.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * The shell's query descriptions, as IntelliShell hands them on, parsed into find and aggregate
 * queries.
 */
class ShellQueryInfoTest {

    private static Document find(Document data) {
        return new Document("type", "find").append("data", data
                .append("database", "shop").append("collection", "orders"));
    }

    @Test
    void findQueryKeepsFilterAndRoundsSkipLimitAndOptions() throws Exception {
        Document data = new Document("query", new Document("qty", new Document("$gt", 2)))
                .append("skip", 2.5).append("limit", 2.4)
                .append("maxTimeMS", 1500.6).append("collation", new Document("locale", "fr").append("strength", 2));

        ShellFindQuery query = (ShellFindQuery) ShellQueryInfo.fromDocument(find(data));

        assertEquals("orders", query.getCollection());
        assertEquals(new Document("qty", new Document("$gt", 2)), query.getQuery());
        assertEquals(3, query.getSkip());
        assertEquals(2, query.getLimit());
        assertEquals(Optional.of(1501L), query.getMaxTimeMS());
        assertEquals(Optional.empty(), query.getBatchSize());
        assertEquals("fr", ((com.mongodb.client.model.Collation) query.getCollation().get()).getLocale());
    }

    @Test
    void wrongTypesBecomeShellErrors() {
        Document badFilter = find(new Document("query", "x").append("skip", 0.0).append("limit", 0.0));
        assertEquals("Query's selection filter must be an object.",
                assertThrows(ShellException.class, () -> ShellQueryInfo.fromDocument(badFilter)).getMessage());

        Document noLimit = find(new Document("skip", 0.0));
        assertThrows(ShellException.class, () -> ShellQueryInfo.fromDocument(noLimit));

        Document badStage = new Document("type", "aggregate").append("data",
                new Document("database", "shop").append("collection", "orders").append("pipeline", List.of("$match")));
        assertThrows(ShellException.class, () -> ShellQueryInfo.fromDocument(badStage));

        Document badStrength = find(new Document("skip", 0.0).append("limit", 0.0)
                .append("collation", new Document("locale", "fr").append("strength", 7)));
        assertThrows(app.utils.CollationException.class, () -> ShellQueryInfo.fromDocument(badStrength));
    }

    @Test
    void otherTypesAndNoDescriptionGiveNull() throws Exception {
        assertNull(ShellQueryInfo.fromDocument(null));
        assertNull(ShellQueryInfo.fromDocument(new Document("type", "update").append("data", new Document())));
    }
}
