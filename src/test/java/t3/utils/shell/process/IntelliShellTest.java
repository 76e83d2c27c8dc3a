package t3.utils.shell.process;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.ShellRequest;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.core.ShellDescriptor;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.shell.ShellLocator;

/**
 * IntelliShell starts the mongosh that the README installs into target/mongosh, loads its
 * extensions, reports its state and prints what an insert and a find give.
 */
class IntelliShellTest {

    @Test
    void runsInsertAndFindThroughMongosh() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        ShellRequest request = new ShellRequest() {
            public String getState() { return ""; }
            public void update(String state, boolean done, boolean failed) { }
            public void finish(String state, boolean success, Throwable error, boolean showError) { }
            public boolean isCancelled() { return false; }
        };
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port + "/test").getKey(), null, null)) {
            IntelliShell shell = new IntelliShell(connection, "test", () -> { }, new ShellDescriptor(
                    ShellLocator.userSpecified("target/mongosh/node_modules/.bin/mongosh"), true, true, false, false), null);
            shell.send(request);
            try {
                assertTrue(shell.isReady());
                String inserted = shell.execute(new ShellInput("db.orders.insertOne({item: 'pen'})", true, true), null, null, null).getText();
                assertTrue(inserted.contains("acknowledged: true"), inserted);
                String found = shell.execute(new ShellInput("db.orders.find()", true, true), null, null, null).getText();
                assertTrue(found.contains("item: 'pen'"), found);
            } finally {
                shell.dispose(true);
            }
        } finally {
            server.shutdownNow();
        }
    }
}
