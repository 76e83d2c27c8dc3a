package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.store.ConnectionTreeManager;

/**
 * Test Connection leaves the saved connections as they were, and a direct connection to one member
 * of a replica set names the member once in its progress.
 */
class UnsavedConnectTest {

    @Test
    void testedConnectionIsNotSaved() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo probe = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
        probe.setParentId(ConnectionTreeManager.getLocalUuid());
        Shell window = new Shell(Display.getDefault());
        try {
            Connection2 tested = (Connection2) ConnectionManager.getInstance()
                    .connectAsync(probe, ConnectionOrigin.TEST_CONNECTION, new LogBuffer()).get();
            assertTrue(tested.isConnected());
            assertNull(ConnectionManager.getInstance().getItem(probe.getId()));
            ConnectionManager.getInstance().closeConnection(tested);
        } finally {
            window.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void directConnectionNamesItsMemberOnce() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo replicaSet = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port + "/?replicaSet=rs0").getKey();
        replicaSet.setName("Pasted");
        ConnectOptions member = new ConnectOptions("127.0.0.1", port);
        LogBuffer progress = new LogBuffer();
        try (Connection2 direct = ConnectionManager.getInstance().getConnectionPool()
                .connect(replicaSet.copyForServer(member), progress, member)) {
            assertEquals("Connected to 127.0.0.1:" + port + " - Pasted", progress.getName());
        } finally {
            server.shutdownNow();
        }
    }
}
