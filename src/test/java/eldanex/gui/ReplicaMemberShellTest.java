package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.mongodb.connection.ClusterConnectionMode;

import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import app.utils.uuid.AppSettings;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.utils.shell.ShellLocator;
import t3.utils.state.StateStore;
import t3.utils.widgets.tabs.ComboField;

/**
 * Open Direct IntelliShell on a replica set member of the connection tree opens a shell tab that
 * is connected to that member's host and port, as its host status shows.
 */
class ReplicaMemberShellTest {

    @Test
    void memberShellRunsOnTheMember() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        // a failed start shows a modal error; it is closed so that the test can fail
        Runnable closer = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if ("Unable to open shell".equals(dialog.getText())) {
                        dialog.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        try {
            MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port + "/?replicaSet=rs0").getKey();
            info.setName("Set 105");
            // the stand-in is no replica set: the set is reached through its one member
            info.setClusterConnectionMode(ClusterConnectionMode.SINGLE);
            AppSettings.getInstance().setMongoExecutablePath(ShellLocator.userSpecified("target/mongosh/node_modules/.bin/mongosh"), true);
            if (TabOpener.getCurrent() == null) {
                StateStore.init(Files.createTempDirectory("state").resolve("state"));
                TabOpener.forShell(new Shell(display));
            }
            TabOpener window = TabOpener.getCurrent();
            new AppController(window).connectInBackground(info, window.getConnectionHandler(), null, ConnectionOrigin.CONNECT);
            ConnectionTreeView tree = window.getViewTree();
            TreeItem member = null;
            for (int i = 0; i < 100 && member == null; i++) {
                settle(100);
                for (TreeItem connection : tree.getViewer().getTree().getItems()) {
                    tree.getViewer().expandToLevel(connection.getData(), 2);
                    member = connection.getItemCount() > 0 && connection.getItem(0).getItemCount() > 0 ? connection.getItem(0).getItem(0) : null;
                }
            }
            tree.select(member.getData(), true);
            display.timerExec(200, closer);

            tree.openIntelliShell(window.getEditorStack().getFocusedControl());
            String status = awaitStatus(window, "127.0.0.1:" + port);

            assertTrue(status.contains("127.0.0.1:" + port), status);
        } finally {
            display.timerExec(-1, closer);
            server.shutdownNow();
        }
    }

    /** The host status of the window's shell tab once it names the host, or as it is after 30 seconds. */
    private static String awaitStatus(TabOpener window, String host) throws Exception {
        String status = "";
        for (int i = 0; i < 300 && !status.contains(host); i++) {
            settle(100);
            status = window.getTabGroup().getTabs().stream().map(ComboField::getControl).filter(ScriptEditor.class::isInstance)
                    .map(editor -> ((ScriptEditor) editor).getController().getStatusText()).findFirst().orElse("");
        }
        return status;
    }

    private static void settle(long millis) throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
