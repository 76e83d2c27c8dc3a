package t3.utils.shell.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.time.Instant;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.ShellRequest;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import t3.core.ShellDescriptor;
import t3.eldanex.gui.actions.OpenTargetDialog;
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
 * gives mongosh's error and the shell goes on; the tab shows each step of the start once; a saved
 * script opened on a database from the open dialog is in the editor of the shell tab it opens.
 */
class IntelliShellTest {

    interface ShellWork {
        void run(IntelliShell shell) throws Exception;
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
    void tabShowsEachStartStepOnce() throws Exception {
        Shell window = new Shell(Display.getDefault());
        try {
            Constructor<?> outputRequest = Class.forName("t3.eldanex.gui.shell.ScriptEditor$OutputRequest")
                    .getDeclaredConstructor(t3.eldanex.gui.shell.ScriptEditor.class);
            outputRequest.setAccessible(true);
            t3.eldanex.gui.shell.ScriptEditor[] tab = new t3.eldanex.gui.shell.ScriptEditor[1];
            withShell(connection -> {
                tab[0] = t3.eldanex.gui.shell.ScriptEditor.create(window, null, connection, "test", null, null, null, null, true);
                try {
                    return (ShellRequest) outputRequest.newInstance(tab[0]);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }, shell -> { });
            while (window.getDisplay().readAndDispatch()) {
                // shows the steps that the start posted
            }
            Field output = t3.eldanex.gui.shell.ScriptEditor.class.getDeclaredField("output");
            output.setAccessible(true);
            assertEquals("Starting shell\nLoading Acme Workbench shell extensions\nConnecting shell to \"\"\n"
                    + "Initializing shell\nShell started\n", ((StyledText) output.get(tab[0])).getText());
        } finally {
            window.dispose();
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

            Field editor = t3.eldanex.gui.shell.ScriptEditor.class.getDeclaredField("editor");
            editor.setAccessible(true);
            ComboField tab = TabOpener.getCurrent().getTabGroup().getTabs().stream().filter(t -> t.getText().endsWith(" - shop")).findFirst().orElseThrow();
            String script = ((t3.utils.editor.source.ScriptEditor) editor.get(tab.getControl())).getText();
            tab.close(true);
            assertEquals("db.orders.countDocuments()", script);
        } finally {
            server.shutdownNow();
        }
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
