package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import t3.eldanex.gui.bookmark.BookmarkManager;

/**
 * The SQL tab's saved queries and history, as the query manager and the history panel use them: a
 * deleted saved query leaves its store, and a statement run is found again in the history.
 */
class SqlSavedQueriesTest {

    @Test
    void deletedSavedQueryLeavesTheStore() {
        SqlBookmark query = SqlBookmark.create("select * from orders where qty > 3", new AtomicBoolean());
        query.setName("big orders");
        assertTrue(SqlBookmarkStore.getInstance().save(query));

        BookmarkManager.deleteResource(query);

        assertFalse(SqlBookmarkStore.getInstance().listItems().stream().anyMatch(item -> item.getId().equals(query.getId())));
    }

    @Test
    void statementRunIsFoundInTheHistory() {
        SqlHistoryStore history = SqlHistoryStore.getInstance();
        history.record(new SqlBookmark("select item from orders where qty > 4", Instant.now()));

        assertEquals("select item from orders where qty > 4", history.findEntries("qty > 4").get(0).toString());
    }
}
