package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

import app.sharing.ConnectionItem;
import t3.model.ItemRecord;

/** The connection manager's DB Server column shows a saved connection's server, and nothing for a folder. */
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
}
