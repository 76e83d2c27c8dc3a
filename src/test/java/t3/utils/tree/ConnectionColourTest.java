package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;

import app.utils.connman.ColorPreferenceStore;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.tree.folders.CollectionsFolderNode;

/**
 * A connection's colour is drawn on its node and on the nodes below it, and reaches the tabs; a
 * collection's alias comes back on the node of a tree built again, however long its path.
 */
class ConnectionColourTest {

    @Test
    void databaseTakesItsConnectionsColour() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey())) {
            ConnectionNode node = new ConnectionNode(connection);
            Color red = new Color(200, 0, 0);
            node.setColor(red);

            assertEquals(red, new TreeNodeLabelProvider().getForeground(new DatabaseNode("shop", node)));
            new DatabaseNode("crm", node).setColor(new Color(0, 0, 200));
            // The tree built again after a reconnect reads the colours kept for the connection.
            assertEquals(new Color(0, 0, 200).getRGB(), new DatabaseNode("crm", new ConnectionNode(connection)).getColor().getRGB());
            // A colour on a Collections folder is kept where a collection's tab reads it (CollectionTab2.getColor).
            new CollectionsFolderNode(new DatabaseNode("crm", node)).setColor(new Color(0, 160, 0));
            assertEquals(new Color(0, 160, 0).getRGB(), connection.getColorSettings().findRgb("crm", ColorPreferenceStore.COLLECTIONS_FOLDER, "people"));
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void collectionAliasWithALongKeyIsReadBack() throws Exception {
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        info.setName("Pier CRM North");
        Connection2 connection = new Connection2(info, null);
        new CollectionNode("crates", new CollectionsFolderNode(new DatabaseNode("depot", new ConnectionNode(connection)))).setAlias("Shipping crates");

        // the tree built again, as after a restart
        CollectionNode crates = new CollectionNode("crates", new CollectionsFolderNode(new DatabaseNode("depot", new ConnectionNode(connection))));
        assertEquals("Shipping crates", crates.getAlias());
        crates.removeAlias();
    }
}
