package t3.utils.connman.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.errors.ConnectOptions;

/**
 * A direct connection to one member of a replica set talks to that server alone, and asking it
 * what kind of server it is works on servers that only know isMaster.
 */
class DirectConnectionTest {

    @Test
    void directConnectionReachesTheMember() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo replicaSet = ConnectionStringParser.parseUri(
                "mongodb://127.0.0.1:" + port + ",127.0.0.2:" + port + "/?replicaSet=rs0&serverSelectionTimeoutMS=3000").getKey();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                replicaSet, null, new ConnectOptions("127.0.0.1", port))) {
            assertEquals("rs0", replicaSet.getReplicaSetName());
            assertFalse(connection.isSharded());
        } finally {
            server.shutdownNow();
        }
    }
}
