package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.utils.connman.pool.MongoConnectionResolver;

/**
 * Switching the query profiler on sends the profile command to the server; a server without it
 * refuses, and the profiler reports that it could not set the status.
 */
class ProfilerServiceTest {

    @Test
    void profilerSwitchReachesTheServerAndReportsItsRefusal() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            Document filter = new Document("op", new Document("$in", List.of("query", "command")));
            ProfilerException refused = assertThrows(ProfilerException.class,
                    () -> new ProfilerService().setProfilerStatus(connection, "shop", filter, true));
            assertEquals(ProfilerMessage.UNABLE_TO_SET_PROFILING_STATUS, refused.getError());
        } finally {
            server.shutdownNow();
        }
    }
}
