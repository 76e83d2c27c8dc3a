package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.connman.store.ConnectionTreeManager;

/**
 * A connection string offered from the clipboard is saved in the folder its group names, which is
 * made under "Local resources".
 */
class ClipboardImportTest {

    @Test
    void offeredConnectionIsSavedInItsFolder() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        var parsed = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104/?3t.uriVersion=3&3t.connection.name=Clip%20100&3t.group=Team%20100");
        MongoConnectionInfo connection = parsed.getKey();
        // as ClipboardShellListener does on OK
        manager.addConnection(connection, parsed.getValue());
        CollectionNames folder = manager.getItem(connection.getParentId());
        try {
            assertEquals("Clip 100", manager.getItem(connection.getId()).getName());
            assertEquals("Team 100", folder.getName());
            assertEquals(ConnectionTreeManager.getLocalUuid(), folder.getParentId());
        } finally {
            manager.removeItems(new ArrayList<>(List.of(folder)));
        }
    }
}
