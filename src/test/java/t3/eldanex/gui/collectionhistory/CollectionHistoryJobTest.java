package t3.eldanex.gui.collectionhistory;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.mongo.purge.PurgeJob;
import app.mongo.purge.PurgeWorker;
import app.store.model.HistoryDocument;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.HistorySetting;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.KeyBuilder;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.tasks.gui.TasksTab;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.docsview.DocsViewBase;
import t3.utils.export.ExportFormat;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.state.StateStore;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Collection history in the main window: the documents delete dialog offers to keep the deleted
 * documents, a history delete that matches nothing or is cancelled while idle leaves the collection
 * free to restore, one that fails to store reports it to every waiter, the history tab stays up
 * beside a tab that is not an item handler, and turning history on keeps the connection that open
 * collection tabs hold.
 */
class CollectionHistoryJobTest {

    private static MongoServer server;
    private static Connection2 connection;
    private static TabOpener window;

    @BeforeAll
    static void openWindow() throws Exception {
        KeyStoreManager.activateNewKeyStore();
        server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null);
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        window = TabOpener.getCurrent();
        new AppController(window);
    }

    @AfterAll
    static void closeWindow() throws Exception {
        connection.close();
        server.shutdownNow();
    }

    @Test
    void documentsDeleteDialogOffersHistory() {
        connection.getConnectionInfo().setHistorySetting(HistorySetting.ALWAYS_ENABLED);
        // a documents view of an edition that lets it write, as the collection tab's is
        DocsViewBase view = new BaseDocsView(window.getShell(), SWT.NONE, window.getMongoService(), null) { };
        view.viewContainer = new CollectionResultsPanel(view, KeyBuilder.DEFAULT, view, null);
        view.viewContainer.initWithFormat(true, true, false, ViewType.TABLE_VIEW, ExportFormat.JSON_PURE_MULTILINE);
        view.setConnection(connection);
        view.databaseName = "shop";
        view.collectionName = "items";
        StringBuilder box = new StringBuilder("no box");
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                for (Shell shell : Display.getDefault().getShells()) {
                    if ("Delete Documents".equals(shell.getText())) {
                        Button add = find(shell, "Add documents deleted through this operation to collection history.");
                        box.replace(0, box.length(), add == null ? "no box" : "enabled " + add.isEnabled() + ", ticked " + add.getSelection());
                        shell.close();
                        return;
                    }
                }
                Display.getDefault().asyncExec(this);
            }
        });
        view.showDeleteDialog(false);
        view.dispose();
        assertEquals("enabled true, ticked true", box.toString());
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && text.equals(button.getText())) {
                return button;
            }
            Button found = child instanceof Composite composite ? find(composite, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void historyDeleteMatchingNothingLeavesTheCollectionFreeToRestore() throws Exception {
        new PurgeWorker().start(new Document("_id", 99), connection, "shop", "spare").get(10, TimeUnit.SECONDS);
        assertFalse(PurgeJob.jobs.containsName("spare"));
    }

    @Test
    void historyDeleteCancelledWhileIdleLeavesTheCollectionFree() throws Exception {
        PurgeJob job = new PurgeJob(connection, "shop", "idle", System.nanoTime(), LocalDateTime.now());
        job.start();
        job.cancel();
        for (long end = System.currentTimeMillis() + 10000; PurgeJob.jobs.containsName("idle") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertFalse(PurgeJob.jobs.containsName("idle"));
    }

    @Test
    void historyDeleteThatFailsToStoreReportsItToEveryWaiter() throws Exception {
        PurgeJob job = new PurgeJob(connection, "shop", "unstored", System.nanoTime(), LocalDateTime.now());
        // a copy without a time cannot be stored, so the delete thread fails on the first request
        job.submit(List.of(new HistoryDocument(1, "1", null, "{}")));
        CompletableFuture queued = job.submit(List.of(new HistoryDocument(1, "2", LocalDateTime.now(), "{}")));
        job.start();
        job.awaitDone();
        assertTrue(job.hasError());
        assertTrue(queued.isCompletedExceptionally());
    }

    @Test
    void historyTabStaysBesideATasksTab() throws Exception {
        FocusableControl pane = window.getTabGroup().getFocusedControl();
        ComboField history = window.getTabGroup().newTabItem(pane);
        CollectionViewer.create(pane, history, window.getMongoService(), connection, "shop", "items");
        window.getTabGroup().showTab(history);

        ComboField tasks = window.getTabGroup().createTabItem(pane, false);
        tasks.setControl(TasksTab.create(pane));
        assertDoesNotThrow(() -> window.getTabGroup().showTab(tasks));
    }

    @Test
    void turningHistoryOnKeepsTheConnectionOfOpenTabs() throws Exception {
        boolean enabled = AppSettings.getInstance().isEnableCollectionHistory();
        AppController controller = window.getMongoService();
        ConnectionNode node = ConnectionNode.of(connection);
        controller.getNodes().add(node);
        window.getViewTree().refreshView(true);

        CollectionHistoryHelper.enableCollectionHistory();
        // the tree puts a new node in place of the old one once the connection is refreshed
        for (long end = System.currentTimeMillis() + 10000; controller.getNodes().contains(node) && System.currentTimeMillis() < end; ) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        AppSettings.getInstance().setEnableCollectionHistory(enabled);
        AppSettings.getInstance().save();
        assertNotSame(node, controller.getNodes().get(0));
        // a collection tab reads through the connection it was opened with
        assertDoesNotThrow(() -> connection.getDatabase("shop").getCollection("items").countDocuments());
    }
}
