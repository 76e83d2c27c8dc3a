package eldanex.stubs.mongoserver;

import java.util.concurrent.CountDownLatch;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for MongoDB's server.
 * <p>
 * This is a stub, kept under {@code stubs/} and not part of the program: it is
 * used where no real MongoDB server can be had. It runs mongo-java-server with
 * its in-memory backend, which speaks MongoDB's wire protocol, so the MongoDB
 * Java driver talks to it as it would to a real server. Data lives in memory
 * only and is gone when the stand-in stops.
 * <p>
 * It listens on 127.0.0.1, port 27017 unless the first argument gives another,
 * prints the address it listens on, and runs until it is stopped (Ctrl-C or a
 * signal), when a shutdown hook shuts the server down.
 */
public final class MongoServerStub {

    private static final String HOST = "127.0.0.1";
    private static final int DEFAULT_PORT = 27017;

    private MongoServerStub() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;

        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind(HOST, port);

        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.shutdown();
            System.out.println("MongoDB stand-in stopped");
            stopped.countDown();
        }, "mongo-server-stub-shutdown"));

        System.out.println("MongoDB stand-in listening on mongodb://" + HOST + ":" + port);
        stopped.await();
    }
}
