package t3.utils.connman.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import t3.utils.state.StateStore;

/**
 * A connection that a managed handle (a reschema or import run) opened through the connection
 * manager leaves the manager's open connections once the handle closes it after its last release.
 */
class ConnectionHandleTest {

    @Test
    void closedConnectionLeavesTheOpenConnections() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        try {
            ConnectionHandle handle = ConnectionFactory.createManaged(
                    ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey());
            Connection2 connection = handle.getConnection();
            assertTrue(ConnectionManager.getInstance().getAll().contains(connection));

            handle.release();
            // the handle closes the connection five seconds after its last release
            Thread.sleep(6000);

            assertFalse(connection.isConnected());
            assertFalse(ConnectionManager.getInstance().getAll().contains(connection));
        } finally {
            server.shutdownNow();
        }
    }
}
