package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;

/**
 * A database of a fresh connection takes administration jobs (duplicate, paste, drop): it is not
 * read-only, and its connection reads the server's kind from a server that does not know hello;
 * a GridFS bucket added to it is created on the server.
 */
class DatabaseNodeAdminTest {

    @Test
    void freshConnectionDatabaseTakesAdministration() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            DatabaseNode shop = new DatabaseNode("shop", new ConnectionNode(connection));
            assertFalse(shop.isReadOnly());
            assertFalse(connection.isSharded());

            connection.createBucket("shop", "photos");
            assertTrue(connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("photos.files"));
        } finally {
            server.shutdownNow();
        }
    }
}
