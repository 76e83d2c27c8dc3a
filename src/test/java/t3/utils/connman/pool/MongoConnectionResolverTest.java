package t3.utils.connman.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MessageLogger;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * A connect with progress (as from the recent connections list) tells its progress dialog that it
 * has finished, so that the dialog closes.
 */
class MongoConnectionResolverTest {

    @Test
    void connectFinishesItsProgress() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        List<String> progress = new ArrayList<>();
        MessageLogger logger = new MessageLogger() {
            @Override
            public String getName() {
                return "progress";
            }

            @Override
            public void logLine(String message) {
                progress.add(message);
            }

            @Override
            public void flush() {
                progress.add("finished");
            }

            @Override
            public void log(String message, boolean success, Throwable error, boolean trackStatus) {
                progress.add(message);
            }
        };
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), logger, null)) {
            assertEquals("finished", progress.get(progress.size() - 1));
        } finally {
            server.shutdownNow();
        }
    }
}
