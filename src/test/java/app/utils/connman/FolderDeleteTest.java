package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.connman.store.ConnectionTreeManager;

/**
 * Deleting a folder in the connection manager takes the connections it holds, also in its
 * sub-folders, out of the store; the connections elsewhere stay.
 */
class FolderDeleteTest {

    @Test
    void deletedFolderTakesItsConnections() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        MongoConnectionInfo folder = folder("Prod 91", ConnectionTreeManager.getLocalUuid());
        MongoConnectionInfo sub = folder("Sub 91", folder.getId());
        MongoConnectionInfo inFolder = connection("In folder 91", folder.getId());
        MongoConnectionInfo inSub = connection("In sub-folder 91", sub.getId());
        MongoConnectionInfo outside = connection("Outside 91", ConnectionTreeManager.getLocalUuid());
        manager.addItems(-1, List.of(folder, sub, inFolder, inSub, outside));
        try {
            // as the manager's Delete passes the selection
            manager.removeItems(new ArrayList<>(List.of(folder)));

            assertNull(manager.getItem(folder.getId()));
            assertNull(manager.getItem(sub.getId()));
            assertNull(manager.getItem(inFolder.getId()));
            assertNull(manager.getItem(inSub.getId()));
            assertEquals("Outside 91", manager.getItem(outside.getId()).getName());
        } finally {
            manager.removeItems(new ArrayList<>(List.of(folder, sub, inFolder, inSub, outside)));
        }
    }

    private static MongoConnectionInfo folder(String name, java.util.UUID parent) {
        MongoConnectionInfo folder = new MongoConnectionInfo();
        folder.setName(name);
        folder.setGroup(true);
        folder.setParentId(parent);
        return folder;
    }

    private static MongoConnectionInfo connection(String name, java.util.UUID parent) throws Exception {
        MongoConnectionInfo connection = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        connection.setName(name);
        connection.setParentId(parent);
        return connection;
    }
}
