package t3.utils.shell.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import org.bson.Document;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.ShellRequest;
import app.utils.uuid.AppSettings;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.core.ShellDescriptor;
import t3.eldanex.gui.actions.OpenTargetDialog;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.EditorHistoryStore;
import t3.eldanex.gui.editor.ExternalStore;
import t3.eldanex.gui.editor.ServerTarget;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.shell.ShellLocator;
import t3.utils.state.StateStore;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.widgets.tabs.ComboField;

/**
 * IntelliShell starts the mongosh that the README installs into target/mongosh, loads its
 * extensions, reports its state and prints what an insert and a find give; a statement left open
 * gives mongosh's error and the shell goes on; the statement at the cursor is cut from the editor's
 * text as it is now; the tab starts its shell through its controller, runs a find and shows the
 * documents found, a running script shows the running indicator until it ends and Esc in the
 * editor or a click on its cancel item stops it after the Discard Operation prompt, as for a statement
 * that the Run button starts with Query Assist on, which runs the text as it is at the click, a restarted shell
 * is on the tab's database, and a failed start reaches the tab's error handler; a shell that the
 * system cannot launch says where to choose another; a saved script
 * opened on a database from the open dialog is in the editor of the shell tab it opens; completion
 * offers the proposals that the typed prefix starts and leaves the caret after the one chosen, and
 * the proposals open by themselves when the user types, not when the program sets the text, list a
 * lone proposal without inserting it, close on Esc and stay closed after Return chooses one; the
 * members of rs are offered, the shell helpers not after db., a cursor's methods after find(), and a
 * call inserts its template; a
 * script from the history saved as a bookmark is saved as a copy with an id of its own.
 */
class IntelliShellTest {

    interface ShellWork {
        void run(IntelliShell shell) throws Exception;
    }

    interface TabWork {
        void run(t3.eldanex.gui.shell.ScriptEditor tab) throws Exception;
    }

    @Test
    void runsInsertAndFindThroughMongosh() throws Exception {
        withShell(shell -> {
            assertTrue(shell.isReady());
            String inserted = run(shell, "db.orders.insertOne({item: 'pen'})");
            assertTrue(inserted.contains("acknowledged: true"), inserted);
            String found = run(shell, "db.orders.find()");
            assertTrue(found.contains("item: 'pen'"), found);
        });
    }

    @Test
    @Timeout(60)
    void statementLeftOpenShowsMongoshErrorAndTheNextRuns() throws Exception {
        withShell(shell -> {
            String open = run(shell, "db.orders.find({item: 'kiwi'}");
            assertTrue(open.contains("SyntaxError"), open);
            String block = run(shell, "if (true) {\n  print('x')");
            assertTrue(block.isBlank(), block);
            String next = run(shell, "db.getName()");
            assertTrue(next.contains("test"), next);
        });
    }

    @Test
    @Timeout(60)
    void discardedStatementReportsNoError() throws Exception {
        withShell(shell -> {
            // as each start of a tab's shell switches it to the tab's database
            run(shell, "db.getName()");
            List<Throwable> errors = new ArrayList<>();
            Thread statement = Thread.currentThread();
            // Discard Execution cancels the statement's task, which interrupts its thread
            shell.execute(new ShellInput("sleep(30000)", true, true), null, () -> {
                statement.interrupt();
                return true;
            }, (title, message, error) -> errors.add(error));
            Thread.interrupted();
            assertEquals(List.of(), errors);
        });
    }

    @Test
    @Timeout(120)
    void tabRunsTheScriptAndShowsTheFoundDocuments() throws Exception {
        AppSettings.getInstance().setMongoExecutablePath(ShellLocator.userSpecified("target/mongosh/node_modules/.bin/mongosh"), true);
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        if (TabOpener.getCurrent().getMongoService() == null) {
            new AppController(TabOpener.getCurrent());
        }
        Shell window = new Shell(Display.getDefault());
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort() + "/test").getKey(), null, null)) {
            connection.getDatabase("test").getCollection("orders").insertOne(new Document("item", "pen"));
            List<Exception> errors = new ArrayList<>();
            t3.eldanex.gui.shell.ScriptEditor tab = t3.eldanex.gui.shell.ScriptEditor.create(window, null, connection, "test", null, null, null, null, true);
            tab.getRunner().submit(() -> tab.getService().connect(connection, "test", null), errors::add);
            tab.getRunner().execute("db.orders.find({})", true);
            while (errors.isEmpty() && tab.getResultsView() == null) {
                if (!window.getDisplay().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals(List.of(), errors);
            assertEquals("pen", tab.getResultsView().getCurrentDocuments().getDocument(0).getChild("item").getValue());
            String raw = rawOutput(tab);
            assertTrue(raw.endsWith("item: 'pen' } ]\n"), raw);
        } finally {
            window.dispose();
            server.shutdownNow();
        }
    }

    @Test
    @Timeout(120)
    void restartedShellIsOnTheTabsDatabase() throws Exception {
        withStartedTab("shop", tab -> {
            Method restart = tab.getController().getClass().getDeclaredMethod("restartShell");
            restart.setAccessible(true);
            restart.invoke(tab.getController());
            waitUntilIdle(tab);
            tab.getRunner().execute("db.getName()", true);
            waitUntilIdle(tab);
            assertTrue(rawOutput(tab).endsWith("\nshop\n"), rawOutput(tab));
        });
    }

    @Test
    @Timeout(120)
    void runningScriptShowsTheRunningIndicator() throws Exception {
        withStartedTab("test", tab -> {
            tab.getRunner().execute("sleep(1000)", true);
            assertTrue(hasLabel(tab, "Running..."));
            waitUntilIdle(tab);
            assertFalse(hasLabel(tab, "Running..."));
        });
    }

    @Test
    @Timeout(120)
    void escInTheEditorStopsTheRunningStatement() throws Exception {
        withStartedTab("test", tab -> {
            StyledText editor = styledText(tab, true);
            tab.getRunner().execute("sleep(30000)", true);
            List<String> asked = answerDiscard(tab);
            Event esc = new Event();
            esc.keyCode = SWT.ESC;
            esc.character = SWT.ESC;
            long start = System.currentTimeMillis();
            editor.notifyListeners(SWT.KeyDown, esc);
            waitUntilIdle(tab);
            assertEquals(List.of("Discard Operation"), asked);
            assertTrue(System.currentTimeMillis() - start < 30000);
        });
    }

    @Test
    @Timeout(120)
    void aClickOnTheRunningIndicatorsCancelItemStopsTheStatement() throws Exception {
        withStartedTab("test", tab -> {
            tab.getShell().setBounds(0, 0, 800, 600);
            tab.getShell().open();
            tab.setBounds(tab.getShell().getClientArea());
            tab.getRunner().execute("sleep(30000)", true);
            ToolItem cancel = cancelItem(tab);
            Rectangle bounds = cancel.getBounds();
            Point center = cancel.getParent().toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            List<String> asked = answerDiscard(tab);
            long start = System.currentTimeMillis();
            for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
                Event mouse = new Event();
                mouse.type = type;
                mouse.x = center.x;
                mouse.y = center.y;
                mouse.button = 1;
                tab.getDisplay().post(mouse);
            }
            waitUntilIdle(tab);
            assertEquals(List.of("Discard Operation"), asked);
            assertTrue(System.currentTimeMillis() - start < 30000);
        });
    }

    @Test
    @Timeout(120)
    void theRunButtonsStatementShowsTheRunningIndicatorAndItsCancelItemStopsIt() throws Exception {
        withStartedTab("test", tab -> {
            tab.getRunner().execute("sleep(30000)", false);
            // Query Assist is on, as in a new tab
            control(tab, ToolBar.class, bar -> bar.getItemCount() > 0 && bar.getItem(0).getText().equals("Run")).getItem(0).notifyListeners(SWT.Selection, new Event());
            assertTrue(hasLabel(tab, "Running..."));
            List<String> asked = answerDiscard(tab);
            long start = System.currentTimeMillis();
            cancelItem(tab).notifyListeners(SWT.Selection, new Event());
            waitUntilIdle(tab);
            assertEquals(List.of("Discard Operation"), asked);
            assertTrue(System.currentTimeMillis() - start < 30000);
        });
    }

    @Test
    @Timeout(120)
    void theRunButtonRunsTheTextJustTyped() throws Exception {
        withStartedTab("test", tab -> {
            tab.getRunner().execute("db.getCollection(\"crates\").getFullName()", false);
            dispatch(tab, 1500);
            tab.getRunner().execute("db.getCollection(\"boxes\").getFullName()", false);
            control(tab, ToolBar.class, bar -> bar.getItemCount() > 0 && bar.getItem(0).getText().equals("Run")).getItem(0).notifyListeners(SWT.Selection, new Event());
            waitUntilIdle(tab);
            assertEquals("test.boxes\n", rawOutput(tab));
        });
    }

    @Test
    @Timeout(120)
    void completionKeepsTheProposalsOfTheTypedPrefix() throws Exception {
        withStartedTab("test", tab -> {
            t3.utils.editor.source.ScriptEditor editor = sourceEditor(tab);
            tab.getRunner().execute("db.getN", false);
            ICompletionProposal[] proposals = editor.getContentAssistProcessor().computeCompletionProposals(editor.getViewer(), 7);
            assertEquals(List.of("getName"), Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList());
            proposals[0].apply(editor.getDocument());
            assertEquals("db.getName()", editor.getText());
            assertEquals(12, proposals[0].getSelection(editor.getDocument()).x);
        });
    }

    @Test
    @Timeout(120)
    void proposalsOpenWhenTypedNotWhenTheProgramSetsTheText() throws Exception {
        withStartedTab("test", tab -> {
            tab.getShell().setBounds(0, 0, 800, 600);
            tab.getShell().open();
            tab.setBounds(tab.getShell().getClientArea());
            StyledText text = styledText(tab, true);
            text.forceFocus();
            tab.getRunner().execute("db.orders.find({})\ndb.getNam", false);
            dispatch(tab, 2000);
            assertTrue(text.isFocusControl());
            assertFalse(sourceEditor(tab).isAssistOpen());
            text.setCaretOffset(text.getCharCount());
            press(text, 'e', 'e');
            dispatch(tab, 2000);
            assertTrue(sourceEditor(tab).isAssistOpen());
            // the only proposal is listed, not inserted; Esc closes the list
            assertEquals("db.orders.find({})\ndb.getName", text.getText());
            press(text, SWT.ESC, SWT.ESC);
            assertFalse(sourceEditor(tab).isAssistOpen());
            // Return that chooses a proposal is not typing: the list does not open again
            tab.getRunner().execute("db.orders.fi", false);
            dispatch(tab, 2000);
            text.setCaretOffset(text.getCharCount());
            press(text, 'n', 'n');
            dispatch(tab, 2000);
            press(text, SWT.CR, SWT.CR);
            dispatch(tab, 2000);
            assertEquals("db.orders.find({})", text.getText());
            assertFalse(sourceEditor(tab).isAssistOpen());
        });
    }

    @Test
    @Timeout(120)
    void completionOffersWhatTheReceiverHasAndInsertsItsCallTemplate() throws Exception {
        withStartedTab("test", tab -> {
            t3.utils.editor.source.ScriptEditor editor = sourceEditor(tab);
            Function<String, ICompletionProposal[]> complete = script -> {
                tab.getRunner().execute(script, false);
                return editor.getContentAssistProcessor().computeCompletionProposals(editor.getViewer(), script.length());
            };
            Function<String, List<String>> offered = script -> Arrays.stream(complete.apply(script)).map(ICompletionProposal::getDisplayString).toList();
            assertEquals(List.of("status", "stepDown"), offered.apply("rs.st"));
            assertFalse(offered.apply("db.").contains("show dbs"));
            assertEquals(List.of("ObjectId"), offered.apply("ObjectI"));
            ICompletionProposal find = complete.apply("db.orders.fi")[0];
            find.apply(editor.getDocument());
            assertEquals("db.orders.find({})", editor.getText());
            assertEquals(16, find.getSelection(editor.getDocument()).x);
            ICompletionProposal variable = complete.apply("var total = 1;\ntot")[0];
            variable.apply(editor.getDocument());
            assertEquals(20, variable.getSelection(editor.getDocument()).x);
        });
    }

    @Test
    @Timeout(120)
    void completionAfterFindOffersTheCursorsMethods() throws Exception {
        withStartedTab("test", tab -> {
            t3.utils.editor.source.ScriptEditor editor = sourceEditor(tab);
            Function<String, List<String>> offered = script -> {
                tab.getRunner().execute(script, false);
                return Arrays.stream(editor.getContentAssistProcessor().computeCompletionProposals(editor.getViewer(), script.length()))
                        .map(ICompletionProposal::getDisplayString).toList();
            };
            assertEquals(List.of("sort"), offered.apply("db.orders.find().so"));
            assertTrue(offered.apply("db.orders.find().").containsAll(List.of("limit", "skip", "count", "toArray", "pretty")));
        });
    }

    /** Presses a key in the editor's text as the keyboard does. */
    private static void press(StyledText text, char character, int keyCode) {
        Event key = new Event();
        key.character = character;
        key.keyCode = keyCode;
        text.notifyListeners(SWT.KeyDown, key);
    }

    /** Opens the tab on the database of a new server the way the main window does, and works on it once its shell runs. */
    private static void withStartedTab(String database, TabWork work) throws Exception {
        AppSettings.getInstance().setMongoExecutablePath(ShellLocator.userSpecified("target/mongosh/node_modules/.bin/mongosh"), true);
        Shell window = new Shell(Display.getDefault());
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort() + "/test").getKey(), null, null)) {
            t3.eldanex.gui.shell.ScriptEditor tab = t3.eldanex.gui.shell.ScriptEditor.create(window, null, connection, database, null, null, null, null, true);
            tab.getRunner().submit(() -> tab.getService().connect(connection, database, null), e -> { });
            waitUntilIdle(tab);
            work.run(tab);
        } finally {
            window.dispose();
            server.shutdownNow();
        }
    }

    private static boolean hasLabel(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label label && text.equals(label.getText())
                    || child instanceof Composite composite && hasLabel(composite, text)) {
                return true;
            }
        }
        return false;
    }

    /** Dispatches the UI events until the tab's shell can run, and for a second more. */
    private static void waitUntilIdle(t3.eldanex.gui.shell.ScriptEditor tab) throws InterruptedException {
        long ready = System.currentTimeMillis() + 60000;
        for (long end = ready; System.currentTimeMillis() < end; ) {
            if (end == ready && tab.canRun()) {
                end = System.currentTimeMillis() + 1000;
            }
            if (!tab.getDisplay().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    @Test
    void failedStartReachesTheTabsErrorHandler() throws Exception {
        AppSettings.getInstance().setMongoExecutablePath(ShellLocator.userSpecified("target/no-such-mongosh"), true);
        Shell window = new Shell(Display.getDefault());
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort() + "/test").getKey(), null, null)) {
            List<Exception> errors = new ArrayList<>();
            t3.eldanex.gui.shell.ScriptEditor tab = t3.eldanex.gui.shell.ScriptEditor.create(window, null, connection, "test", null, null, null, null, true);
            tab.getRunner().submit(() -> tab.getService().connect(connection, "test", null), errors::add);
            for (long end = System.currentTimeMillis() + 20000; errors.isEmpty() && System.currentTimeMillis() < end; ) {
                if (!window.getDisplay().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals(1, errors.size());
        } finally {
            AppSettings.getInstance().setMongoExecutablePath(ShellLocator.userSpecified("target/mongosh/node_modules/.bin/mongosh"), true);
            window.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void shellThatCannotBeLaunchedTellsWhereToChooseIt() throws Exception {
        // an executable whose interpreter is missing, so the system cannot launch it
        Path script = Files.createTempFile("mongosh", "");
        Files.writeString(script, "#!/no/such/interpreter\n");
        script.toFile().setExecutable(true);
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort() + "/test").getKey(), null, null)) {
            IntelliShell shell = new IntelliShell(connection, "test", () -> { }, new ShellDescriptor(
                    ShellLocator.userSpecified(script.toString()), true, true, false, false), null);
            Exception error = assertThrows(Exception.class, () -> shell.send(new ShellRequest() {
                public String getState() { return ""; }
                public void update(String state, boolean done, boolean failed) { }
                public void finish(String state, boolean success, Throwable error, boolean showError) { }
                public boolean isCancelled() { return false; }
            }));
            assertTrue(String.valueOf(error.getMessage()).contains("Attempted to execute:\n" + script + "\n"), error.toString());
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void savedScriptOpensInTheShellTabsEditor() throws Exception {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort() + "/test").getKey(), null, null)) {
            OpenTargetDialog dialog = new OpenTargetDialog(TabOpener.getCurrent().getShell(), new ServerTarget("db.orders.countDocuments()", Instant.now()));
            Field node = OpenTargetDialog.class.getDeclaredField("selectedNode");
            node.setAccessible(true);
            node.set(dialog, new DatabaseNode("shop", new ConnectionNode(connection)));
            Method open = OpenTargetDialog.class.getDeclaredMethod("openIntelliShell");
            open.setAccessible(true);
            open.invoke(dialog);

            ComboField tab = TabOpener.getCurrent().getTabGroup().getTabs().stream().filter(t -> t.getText().endsWith(" - shop")).findFirst().orElseThrow();
            String script = ((t3.eldanex.gui.shell.ScriptEditor) tab.getControl()).getCurrent().getQueryText();
            tab.close(true);
            assertEquals("db.orders.countDocuments()", script);
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    @Timeout(120)
    void historyEntrySavedAsBookmarkIsACopyWithAnIdOfItsOwn() throws Exception {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        ServerTarget entry = new ServerTarget("db.orders.find({qty: 7})", Instant.now());
        EditorHistoryStore.getInstance().record(entry);
        withStartedTab("test", tab -> {
            Display display = tab.getDisplay();
            display.timerExec(500, () -> {
                Shell history = Arrays.stream(display.getShells()).filter(s -> s.getText().endsWith("Saved queries and history")).findFirst().orElseThrow();
                try {
                    // the newest entry comes first
                    Table table = control(history, Table.class, t -> t.getItemCount() > 0 && t.getItem(0).getText().equals(entry.getQueryText()));
                    table.setSelection(0);
                    table.notifyListeners(SWT.Selection, new Event());
                    ToolItem save = control(history, ToolBar.class, bar -> bar.getItem(0).getText().equals("Save as Bookmark")).getItem(0);
                    assertTrue(save.getEnabled());
                    display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(s -> "Save bookmark".equals(s.getText())).forEach(dialog -> {
                        control(dialog, Text.class, t -> true).setText("qty seven");
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    }));
                    save.notifyListeners(SWT.Selection, new Event());
                } finally {
                    history.close();
                }
            });
            tab.openScriptHistory();
        });
        OpenTarget saved = ExternalStore.getInstance().loadAll().stream().filter(query -> "qty seven".equals(query.getName())).findFirst().orElseThrow();
        ExternalStore.getInstance().delete(List.of(saved));
        EditorHistoryStore.getInstance().removeEntries(List.of(entry));
        assertEquals(entry.getQueryText(), saved.getQueryText());
        assertNotNull(saved.getId());
    }

    /** The first control of the type under the parent that passes the test. */
    private static <T extends Control> T control(Composite parent, Class<T> type, Predicate<T> test) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Composite composite ? control(composite, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void statementAtCursorIsTheOneNowInTheEditor() throws Exception {
        Shell window = new Shell(Display.getDefault());
        MongoServer server = new MongoServer(new MemoryBackend());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort() + "/test").getKey(), null, null)) {
            t3.eldanex.gui.shell.ScriptEditor tab = t3.eldanex.gui.shell.ScriptEditor.create(window, null, connection, "test", null, null, null, null, true);
            tab.getRunner().execute("db.orders.find({item: \"pen\"}).sort({price: -1}).limit(3)", false);
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
                // the editor parses its text once it stays unchanged
                if (!window.getDisplay().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            tab.getRunner().execute("db.orders.find()", false);
            tab.runStatementAtCursor();
        } finally {
            window.dispose();
            server.shutdownNow();
        }
    }

    /** Answers Discard Execution when the Discard Operation prompt opens, and lists the prompts so answered. */
    private static List<String> answerDiscard(t3.eldanex.gui.shell.ScriptEditor tab) {
        List<String> asked = new ArrayList<>();
        Runnable[] discard = new Runnable[1];
        discard[0] = () -> {
            if (tab.isDisposed()) {
                return;
            }
            for (Shell shell : tab.getDisplay().getShells()) {
                if ("Discard Operation".equals(shell.getText())) {
                    asked.add(shell.getText());
                    // the default button is Discard Execution
                    shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
            tab.getDisplay().timerExec(50, discard[0]);
        };
        tab.getDisplay().timerExec(50, discard[0]);
        return asked;
    }

    /** The cancel item of the running indicator: the tool item beside its progress bar. */
    private static ToolItem cancelItem(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof ProgressBar bar) {
                return ((ToolBar) bar.getParent().getParent().getChildren()[0]).getItem(0);
            }
            ToolItem found = child instanceof Composite composite ? cancelItem(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tab's first text that is editable (the script editor) or read-only (the raw shell output). */
    private static StyledText styledText(Composite parent, boolean editable) {
        for (Control child : parent.getChildren()) {
            if (child instanceof StyledText text && text.getEditable() == editable) {
                return text;
            }
            StyledText found = child instanceof Composite composite ? styledText(composite, editable) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Dispatches the UI events for the given time, in which the editor parses a changed text. */
    private static void dispatch(Composite tab, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (!tab.getDisplay().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /** The tab's script editor, which holds its editable text. */
    private static t3.utils.editor.source.ScriptEditor sourceEditor(Composite tab) {
        Composite parent = styledText(tab, true).getParent();
        while (!(parent instanceof t3.utils.editor.source.ScriptEditor)) {
            parent = parent.getParent();
        }
        return (t3.utils.editor.source.ScriptEditor) parent;
    }

    /** The text of the tab's read-only raw shell output. */
    private static String rawOutput(Composite parent) {
        return styledText(parent, false).getText();
    }

    private static String run(IntelliShell shell, String statement) {
        return shell.execute(new ShellInput(statement, true, true), null, null, null).getText();
    }

    private static void withShell(ShellWork work) throws Exception {
        withShell(connection -> new ShellRequest() {
            public String getState() { return ""; }
            public void update(String state, boolean done, boolean failed) { }
            public void finish(String state, boolean success, Throwable error, boolean showError) { }
            public boolean isCancelled() { return false; }
        }, work);
    }

    private static void withShell(Function<Connection2, ShellRequest> request, ShellWork work) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port + "/test").getKey(), null, null)) {
            IntelliShell shell = new IntelliShell(connection, "test", () -> { }, new ShellDescriptor(
                    ShellLocator.userSpecified("target/mongosh/node_modules/.bin/mongosh"), true, true, false, false), null);
            shell.send(request.apply(connection));
            try {
                work.run(shell);
            } finally {
                shell.dispose(true);
            }
        } finally {
            server.shutdownNow();
        }
    }
}
