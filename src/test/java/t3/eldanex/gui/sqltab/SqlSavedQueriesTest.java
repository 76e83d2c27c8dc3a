package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.gui.AuthModeCombo;
import app.utils.gui.PlaceholderTextField;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.actions.ActionHandler;
import t3.eldanex.gui.actions.ActionKind;
import t3.eldanex.gui.actions.AddNewQueryDialog;
import t3.eldanex.gui.actions.BookmarkTab;
import t3.eldanex.gui.actions.SaveQueryDialog;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.state.StateStore;
import t3.utils.tabs.queries.common.panes.QueryEditorPane;

/**
 * The SQL tab's saved queries and history, as the query manager and the history panel use them: a
 * deleted saved query leaves its store, a duplicated one is saved under a new name, a statement
 * run is found again in the history, the save dialog names the kind in words and the manager's
 * records carry each query's time; the manager's New query keeps the name and text of each kind of
 * query under an id of its own, refuses a collection filter that does not parse, starts an
 * aggregation from its template, and selects the folder that it saved the query in.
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

    @Test
    void newQueryKeepsItsNameAndTextUnderAnId() throws Exception {
        Shell window = new Shell(Display.getDefault());
        try {
            AddNewQueryDialog dialog = new AddNewQueryDialog(window, null);
            dialog.create();
            ((PlaceholderTextField) field(AddNewQueryDialog.class, dialog, "nameField")).setText("big orders");
            for (ActionKind kind : List.of(ActionKind.COLLECTION, ActionKind.SCRIPT, ActionKind.SQL, ActionKind.AGGREGATION)) {
                ((AuthModeCombo) field(AddNewQueryDialog.class, dialog, "typeSelector")).select(kind);
                Object pane = field(AddNewQueryDialog.class, dialog, kind.name().toLowerCase() + "Pane");
                ((StyledText) field(QueryEditorPane.class, pane, "editor")).setText("{item: 'pen'}");

                OpenTarget query = dialog.buildQuery();
                assertEquals(List.of("big orders", "{item: 'pen'}"), Arrays.asList(query.getName(), query.getQueryText()));
                assertNotNull(query.getId(), kind.name());
            }
        } finally {
            window.dispose();
        }
    }

    @Test
    void newQueryRefusesAFilterThatDoesNotParse() throws Exception {
        Shell window = new Shell(Display.getDefault());
        try {
            AddNewQueryDialog dialog = new AddNewQueryDialog(window, null);
            dialog.create();
            Object pane = field(AddNewQueryDialog.class, dialog, "collectionPane");
            ((StyledText) field(QueryEditorPane.class, pane, "editor")).setText("{city: 'Oslo', qty: {$gte: }");
            assertThrows(JsonValidationException.class, dialog::buildQuery);
        } finally {
            window.dispose();
        }
    }

    @Test
    void newAggregationQueryStartsFromItsTemplate() throws Exception {
        Shell window = new Shell(Display.getDefault());
        try {
            AddNewQueryDialog dialog = new AddNewQueryDialog(window, null);
            dialog.create();
            ((AuthModeCombo) field(AddNewQueryDialog.class, dialog, "typeSelector")).select(ActionKind.AGGREGATION);
            assertTrue(dialog.buildQuery().getQueryText().startsWith("db = db.getSiblingDB(\"testDb\");"));
        } finally {
            window.dispose();
        }
    }

    @Test
    void newQueryInTheManagerSelectsItsFolder() throws Exception {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        Shell window = new Shell(Display.getDefault());
        Display display = window.getDisplay();
        try {
            ActionHandler manager = (ActionHandler) field(BookmarkTab.class, BookmarkTab.create(window), "bookmarkTree");
            // Save in the dialog, once it is open, keeps its name "New query"
            display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(s -> "Add new query".equals(s.getText()))
                    .forEach(s -> s.getDefaultButton().notifyListeners(SWT.Selection, new Event())));

            assertTrue(manager.addBookmark(manager.getContentProvider().getRootBookmark()));
            assertEquals(manager.getContentProvider().getRootBookmark(), manager.getSelection());
        } finally {
            window.dispose();
            new CollectionTarget("{}").getBookmarkStore().loadAll().stream().filter(query -> "New query".equals(query.getName()))
                    .forEach(BookmarkManager::deleteResource);
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
