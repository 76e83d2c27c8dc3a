package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.tree.folders.IndexesNode;

/**
 * The connection tree lists a collection's indexes below its Indexes node, read from the server
 * when the node is first expanded.
 */
class IndexesNodeTreeTest {

    @Test
    void indexesNodeListsTheCollectionsIndexes() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").createIndex(new Document("item", 1));
            CollectionNode orders = new CollectionNode("orders", new DatabaseNode("shop", new ConnectionNode(connection)));
            IndexesNode indexes = orders.getIndexesFolder();
            TreeContentProvider provider = new TreeContentProvider(new TreeViewer(shell));

            assertTrue(provider.hasChildren(indexes));
            List<String> names = new ArrayList<>();
            for (Object child : provider.getChildren(indexes)) {
                names.add(((IndexNode) child).getIndexName());
            }
            assertEquals(List.of("_id_", "item_1"), names);
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }
}
