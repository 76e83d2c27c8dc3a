package app.compare.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import app.diff.rows.DiffEntry;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.document.DiffSide;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import sun.misc.Unsafe;
import t3.utils.docsview.ViewContext;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.pairs.EndpointSide;
import t3.utils.state.StateStore;

/**
 * Synchronizing a comparison from the source copies the differing and the unmatched source
 * documents to the target and removes the target's unmatched ones; none of them is left to
 * synchronize again. A document selected in a result tree is copied to the other side, keeping
 * the _id of its counterpart there where RetainIdDialog says so; the copied pairs then count as
 * identical, so a sync leaves them alone, unless the server refuses the copy (job 46); a refused copy leaves
 * the target's document as it was.
 */
class CompareEditorTest {

    @Test
    void synchronizeCopiesAndRemoves() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            MongoDatabase db = connection.getDatabase("shop");
            db.getCollection("a").insertMany(List.of(new Document("_id", 1).append("v", "new"), new Document("_id", 2)));
            db.getCollection("b").insertMany(List.of(new Document("_id", 1).append("v", "old"), new Document("_id", 3)));
            CollectionConfig a = new CollectionConfig(connection.getId(), "shop", "a", "{}", "{}");
            CollectionConfig b = new CollectionConfig(connection.getId(), "shop", "b", "{}", "{}");
            ComparisonConfig config = new ComparisonConfig(a, b, true, new FieldMatchList(), FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList());
            List<DiffEntry> entries = new ArrayList<>(List.of(new DiffEntry(DiffSide.DIFFERING, a, b, 1, 1),
                    new DiffEntry(DiffSide.SOURCE_ONLY, a, b, 2, null), new DiffEntry(DiffSide.TARGET_ONLY, a, b, null, 3)));
            CompareEditor editor = new CompareEditor(shell, config, connection, connection, entries, 0);
            // The dialog is modal: its Synchronize button is pressed once it is open.
            display.timerExec(500, () -> {
                for (Shell dialog : display.getShells()) {
                    if ("Synchronize Documents".equals(dialog.getText())) {
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                    }
                }
            });
            editor.performAction();
            long end = System.currentTimeMillis() + 5000;
            while (!status(editor).contains(" of 0 differences") && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            assertEquals(List.of(new Document("_id", 1).append("v", "new"), new Document("_id", 2)),
                    db.getCollection("b").find().sort(new Document("_id", 1)).into(new ArrayList<>()));
            // Nothing is left to synchronize: a second run would copy the source-only document again.
            assertEquals("0 - 0 of 0 differences, 2 identical", status(editor));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void aRefusedSynchronizeKeepsTheTargetsDocument() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            MongoDatabase db = connection.getDatabase("shop");
            db.getCollection("a").insertOne(new Document("_id", 1).append("name", "cup"));
            db.getCollection("b").createIndex(new Document("name", 1), new IndexOptions().unique(true));
            db.getCollection("b").insertMany(List.of(new Document("_id", 1).append("name", "pen"), new Document("_id", 2).append("name", "cup")));
            CollectionConfig a = new CollectionConfig(connection.getId(), "shop", "a", "{}", "{}");
            CollectionConfig b = new CollectionConfig(connection.getId(), "shop", "b", "{}", "{}");
            ComparisonConfig config = new ComparisonConfig(a, b, true, new FieldMatchList(), FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList());
            CompareEditor editor = new CompareEditor(shell, config, connection, connection, new ArrayList<>(List.of(new DiffEntry(DiffSide.DIFFERING, a, b, 1, 1))), 0);
            display.timerExec(500, () -> pressDefault("Synchronize Documents"));
            // the server refuses the copy (duplicate key on name): its error box is closed whenever it opens
            boolean[] closed = new boolean[1];
            closeWhenOpen("Couldn't synchronize the documents", closed);
            editor.performAction();
            for (long end = System.currentTimeMillis() + 5000; !closed[0] && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }

            assertEquals(new Document("_id", 1).append("name", "pen"), db.getCollection("b").find(new Document("_id", 1)).first());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void copyToTheTargetKeepsTheTargetsIdWhenAsked() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Field instance = TabOpener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object mainWindow = instance.get(null);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            MongoDatabase db = connection.getDatabase("shop");
            db.getCollection("a").insertOne(new Document("_id", 1).append("name", "pen").append("v", "new"));
            db.getCollection("b").insertMany(List.of(new Document("_id", 101).append("name", "pen").append("v", "old"),
                    new Document("_id", 7).append("name", "cup")));
            CollectionConfig a = new CollectionConfig(connection.getId(), "shop", "a", "{}", "{}");
            CollectionConfig b = new CollectionConfig(connection.getId(), "shop", "b", "{}", "{}");
            ComparisonConfig config = new ComparisonConfig(a, b, false, new FieldMatchList(), FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList());
            // The copy runs through the main window's documents view, which this test does not build; its service
            // stands in with that view only.
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Unsafe unsafe = (Unsafe) unsafeField.get(null);
            TabOpener main = (TabOpener) unsafe.allocateInstance(TabOpener.class);
            AppController service = (AppController) unsafe.allocateInstance(AppController.class);
            Field docsView = AppController.class.getDeclaredField("docsViewController");
            docsView.setAccessible(true);
            docsView.set(service, new ViewContext(null));
            Field appService = TabOpener.class.getDeclaredField("appService");
            appService.setAccessible(true);
            appService.set(main, service);
            instance.set(null, main);
            CompareEditor editor = new CompareEditor(shell, config, connection, connection,
                    new ArrayList<>(List.of(new DiffEntry(DiffSide.DIFFERING, a, b, 1, 101), new DiffEntry(DiffSide.TARGET_ONLY, a, b, null, 7))), 0);
            Tree source = editor.leftTable.getViewer().getTree();
            long end = System.currentTimeMillis() + 5000;
            while (source.getItemCount() == 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            source.select(source.getItem(0));
            // RetainIdDialog is modal: its Copy button is pressed once it is open, with the target's _id kept.
            display.timerExec(500, () -> {
                for (Shell dialog : display.getShells()) {
                    if ("Copy documents".equals(dialog.getText())) {
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                    }
                }
            });
            CompareEditor.retainOriginalId = true;
            source.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
            end = System.currentTimeMillis() + 5000;
            while (!"new".equals(db.getCollection("b").find().first().get("v")) && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }

            assertEquals(List.of(new Document("_id", 101).append("name", "pen").append("v", "new"), new Document("_id", 7).append("name", "cup")),
                    db.getCollection("b").find().into(new ArrayList<>()));

            // The copied pair is identical now; the target document without a counterpart, copied to the source, too.
            waitForStatus(editor, "1 - 1 of 1 differences, 1 identical");
            Tree target = editor.rightTable.getViewer().getTree();
            target.select(target.getItem(0));
            display.timerExec(500, () -> pressDefault("Copy documents"));
            target.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
            waitForStatus(editor, "0 - 0 of 0 differences, 2 identical");
            // A sync from the source finds nothing left to remove.
            editor.selectSide(EndpointSide.SOURCE);
            display.timerExec(500, () -> pressDefault("Synchronize Documents"));
            editor.performAction();
            for (int i = 0; i < 50; i++) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            assertEquals(List.of(7, 101), db.getCollection("b").distinct("_id", Integer.class).into(new ArrayList<>()));
            assertEquals(List.of(1, 7), db.getCollection("a").distinct("_id", Integer.class).into(new ArrayList<>()));
        } finally {
            instance.set(null, mainWindow);
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void aCopyTheServerRefusesStaysADifference() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // one main window per test run, as in the program: the copy runs through its documents view
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(display, SWT.SHELL_TRIM));
        }
        if (TabOpener.getCurrent().getMongoService() == null) {
            new AppController(TabOpener.getCurrent());
        }
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            MongoDatabase db = connection.getDatabase("shop");
            db.getCollection("a").insertMany(List.of(new Document("_id", 1).append("name", "pen"), new Document("_id", 2).append("name", "cup")));
            db.getCollection("b").createIndex(new Document("name", 1), new IndexOptions().unique(true));
            db.getCollection("b").insertOne(new Document("_id", 7).append("name", "cup"));
            CollectionConfig a = new CollectionConfig(connection.getId(), "shop", "a", "{}", "{}");
            CollectionConfig b = new CollectionConfig(connection.getId(), "shop", "b", "{}", "{}");
            ComparisonConfig config = new ComparisonConfig(a, b, true, new FieldMatchList(), FieldMode.ALL_FIELDS, new FieldMatchList(), new FieldMatchList());
            CompareEditor editor = new CompareEditor(shell, config, connection, connection,
                    new ArrayList<>(List.of(new DiffEntry(DiffSide.SOURCE_ONLY, a, b, 1, null), new DiffEntry(DiffSide.SOURCE_ONLY, a, b, 2, null),
                            new DiffEntry(DiffSide.TARGET_ONLY, a, b, null, 7))), 0);
            waitForStatus(editor, "1 - 3 of 3 differences, 0 identical");
            Tree source = editor.leftTable.getViewer().getTree();
            source.setSelection(new TreeItem[] { source.getItem(0), source.getItem(1) });
            display.timerExec(500, () -> pressDefault("Copy documents"));
            // the server takes the pen and refuses the cup (duplicate key on name): its error box is closed whenever it opens
            boolean[] closed = new boolean[1];
            closeWhenOpen("Failed to copy 2 item(s)", closed);
            source.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
            for (long end = System.currentTimeMillis() + 5000; !closed[0] && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }

            waitForStatus(editor, "1 - 2 of 2 differences, 1 identical");
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static boolean pressDefault(String title) {
        boolean pressed = false;
        for (Shell dialog : Display.getDefault().getShells()) {
            if (title.equals(dialog.getText())) {
                dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                pressed = true;
            }
        }
        return pressed;
    }

    /** Closes the box of this title whenever it opens: the timer is set again until the box is met. */
    private static void closeWhenOpen(String title, boolean[] closed) {
        Display.getDefault().timerExec(100, () -> {
            closed[0] = pressDefault(title);
            if (!closed[0]) {
                closeWhenOpen(title, closed);
            }
        });
    }

    private static void waitForStatus(CompareEditor editor, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!status(editor).equals(expected) && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
        }
        assertEquals(expected, status(editor));
    }

    private static String status(Composite parent) {
        for (Control child : parent.getChildren()) {
            String text = child instanceof Label && ((Label) child).getText().contains("differences") ? ((Label) child).getText()
                    : child instanceof Composite ? status((Composite) child) : "";
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }
}
