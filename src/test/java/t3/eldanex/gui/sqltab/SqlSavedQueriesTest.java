package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.history.gui.SavedQueriesTab;

/**
 * The SQL tab's saved queries and history, as the query manager and the history panel use them: a
 * deleted saved query leaves its store, a duplicated one is saved under a new name, a statement
 * run is found again in the history, the save dialog names the kind in words and the manager's
 * records carry each query's time.
 */
class SqlSavedQueriesTest {

    @Test
    void deletedSavedQueryLeavesTheStore() {
        SqlBookmark query = SqlBookmark.create("select * from orders where qty > 3", new AtomicBoolean());
        query.setName("big orders");
        assertTrue(SqlBookmarkStore.getInstance().save(query));

        BookmarkManager.deleteResource(query);

        assertFalse(SqlBookmarkStore.getInstance().loadAll().stream().anyMatch(item -> item.getId().equals(query.getId())));
    }

    @Test
    void duplicatedQueryIsSavedBesideItAndDeletedAgain() {
        SqlBookmark query = SqlBookmark.create("select item from orders where qty > 4", new AtomicBoolean());
        query.setName("pens");
        assertTrue(SqlBookmarkStore.getInstance().save(query));

        OpenTarget copy = BookmarkManager.collectBookmarks(List.of(),
                List.of(BookmarkManager.findResourceById(query.getId().toString()))).get(0);
        assertEquals("pens (2)", BookmarkManager.findResourceById(copy.getId().toString()).getName());

        assertTrue(BookmarkManager.deleteAll(List.of(copy.toItemRecord(), query.toItemRecord())));
        assertFalse(SqlBookmarkStore.getInstance().loadAll().stream().anyMatch(item -> item.getName().startsWith("pens")));
    }

    @Test
    void statementRunIsFoundInTheHistory() {
        SqlHistoryStore history = SqlHistoryStore.getInstance();
        history.record(new SqlBookmark("select item from orders where qty > 4", Instant.now()));

        assertEquals("select item from orders where qty > 4", history.findEntries("qty > 4").get(0).toString());
    }

    @Test
    void saveDialogNamesTheQueryKindInWords() {
        Shell window = new Shell(Display.getDefault());
        try {
            new SaveQueryDialog(window, SqlBookmark.create("select 1", new AtomicBoolean()), false, SavedQueriesTab.SQL_TAB) {
                {
                    configureShell(window);
                }
            };
            assertEquals("Save bookmark", window.getText());
        } finally {
            window.dispose();
        }
    }

    @Test
    void savedQueryRecordCarriesItsTime() {
        SqlBookmark query = SqlBookmark.create("select item from orders", new AtomicBoolean());
        query.markModified();

        assertEquals(query.getLastModified().toEpochMilli(), query.toItemRecord().getDescriptor().getLastModified().toEpochMilli());
    }
}
