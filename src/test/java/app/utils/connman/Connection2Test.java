package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;

/**
 * The Database menu asks the connection whether it is a sharded cluster before it opens (as for
 * Database Statistics); a standalone server answers no.
 */
class Connection2Test {

    @Test
    void standaloneServerIsNotSharded() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            assertFalse(connection.isSharded());
        } finally {
            server.shutdownNow();
        }
    }
}
