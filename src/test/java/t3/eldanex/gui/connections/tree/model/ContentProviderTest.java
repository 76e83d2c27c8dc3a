package t3.eldanex.gui.connections.tree.model;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ReplicaMemberNode;
import t3.utils.tree.ReplicaSetNode;

/**
 * The open dialog's connection tree lists a replica set connection's members, so that a saved
 * script can be opened in a shell on one member.
 */
class ContentProviderTest {

    @Test
    void pickerListsReplicaSetMembers() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port + "/?replicaSet=rs0").getKey();
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            ITreeContentProvider picker = new ContentProvider().getTreeProvider();
            Object[] children = picker.getChildren(ConnectionNode.of(new Connection2(info, client)));
            ReplicaSetNode replicaSet = assertInstanceOf(ReplicaSetNode.class, children.length > 0 ? children[0] : null);
            assertInstanceOf(ReplicaMemberNode.class, picker.getChildren(replicaSet)[0]);
        } finally {
            server.shutdownNow();
        }
    }
}
