package t3.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.sharing.ConnectionNode;
import app.utils.connman.MongoConnectionInfo;

/**
 * A connection folder made in the connection manager is known as a folder to the store and the
 * folder combos, and is still shown as a node of the connections tree; a new connection is not
 * locked.
 */
class ItemRecordFolderTest {

    @Test
    void folderIsSeenAsFolder() {
        MongoConnectionInfo folder = new MongoConnectionInfo();
        folder.setName("Prod");
        folder.setGroup(true);
        ItemRecord<MongoConnectionInfo> record = new ItemRecord<>(folder);

        assertTrue(record.getDescriptor().isFolder());
        assertInstanceOf(ConnectionNode.class, record.createNode(null));
        assertFalse(new MongoConnectionInfo().isReadOnly());
    }
}
