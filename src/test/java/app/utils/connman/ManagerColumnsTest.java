package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import sun.misc.Unsafe;

import app.sharing.ConnectionItem;
import t3.model.ItemRecord;

/**
 * The connection manager's DB Server column shows a saved connection's server, and nothing for a
 * folder; a saved connection's tooltip is the decoration the manager's filters give it.
 */
class ManagerColumnsTest {

    @Test
    void serverColumnShowsTheConnectionsServer() throws Exception {
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        MongoConnectionInfo folder = new MongoConnectionInfo();
        folder.setGroup(true);
        FunctionLabelProvider server = new FunctionLabelProvider(null, (Function<ConnectionItem, String>) ConnectionItem::getServer);

        assertEquals("127.0.0.1:27104", server.getText(new ItemRecord<>(info).createNode(null)));
        assertEquals("", server.getText(new ItemRecord<>(folder).createNode(null)));
    }

    @Test
    void tooltipIsTheFiltersDecoration() throws Exception {
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        // The tree's constructor needs the main window; the decoration and its tooltip need none of it.
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        ConnectionTreeView tree = (ConnectionTreeView) ((Unsafe) unsafe.get(null)).allocateInstance(ConnectionTreeView.class);
        tree.setDecorationProvider(object -> object instanceof ItemRecord ? "blocked" : null);
        ConnectionLabelProvider name = new ConnectionLabelProvider(tree, (Function<ConnectionItem, String>) ConnectionItem::getName);

        assertEquals("blocked", name.getToolTipText(new ItemRecord<>(info).createNode(null)));
    }
}
