package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * A replica set connection lists its set and members in the tree, and each member is a node that
 * the Open Direct Connection item acts on.
 */
class ReplicaMemberNodeTest {

    @Test
    void replicaSetConnectionListsItsMembers() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo info = ConnectionStringParser.parseUri(
                "mongodb://127.0.0.1:" + port + ",127.0.0.2:" + port + "/?replicaSet=rs0").getKey();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            ConnectionNode node = ConnectionNode.of(new Connection2(info, client));
            node.getDatabases();
            ReplicaSetNode replicaSet = assertInstanceOf(ReplicaSetNode.class, node.findChild("rs0"));
            assertEquals(2, replicaSet.getChildren().size());
            ReplicaNode member = assertInstanceOf(ReplicaNode.class, replicaSet.getChildren().get(1));
            assertInstanceOf(DirectConnectionNode.class, member);
            assertEquals("127.0.0.2:" + port, member.getConnectionInfo().copyForServer(new t3.utils.connman.errors.ConnectOptions(member.getAddress())).getServers().get(0).getHostPort());
        } finally {
            server.shutdownNow();
        }
    }
}
