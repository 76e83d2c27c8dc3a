package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.docsview.DocumentScope;
import app.utils.document.Collection2;
import app.utils.document.Database;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.mongo.DocumentCodec;

/**
 * The update-documents dialog's run: a $set on every document that matches a query on a nested
 * field changes those documents and no other. A value's type changed in one document converts the
 * value in that document only, and a field added to an embedded object over a result set with an
 * $and query keeps the values that the result set's documents hold already.
 */
class UpdateDocumentsTaskTest {

    @Test
    void updateChangesEveryMatchingDocument() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            var orders = connection.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("ship", new Document("city", "Oslo")),
                    new Document("_id", 2).append("ship", new Document("city", "Bergen")),
                    new Document("_id", 3).append("ship", new Document("city", "Oslo"))));
            new UpdateDocumentsTask(new ViewContext(null), connection, "shop", "orders", false, true, false,
                    new Document("ship.city", "Oslo"), new Document("$set", new Document("flag", true))).execute();
            List<Object> flags = new ArrayList<>();
            orders.find().sort(new Document("_id", 1)).forEach(document -> flags.add(document.get("flag")));
            assertEquals(java.util.Arrays.asList(true, null, true), flags);
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void typeChangeInOneDocumentConvertsOnlyThatDocument() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            var orders = connection.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("qty", "5"), new Document("_id", 2).append("qty", "5")));
            Collection2 first = DocumentCodec.fromDocument(orders.find(new Document("_id", 1)).first());
            CountDownLatch done = new CountDownLatch(1);
            // as the Edit Value dialog runs it when the type changes (DocsViewBase.editValueInDialog)
            new ViewContext(null).editValue(connection, "shop", "orders", finishingView(done), first.getChild("qty"), "{}", 5,
                    DocumentScope.CURRENT_DOCUMENT, true);
            done.await(10, TimeUnit.SECONDS);
            List<Object> values = new ArrayList<>();
            orders.find().sort(new Document("_id", 1)).forEach(document -> values.add(document.get("qty").getClass().getSimpleName() + " " + document.get("qty")));
            assertEquals(List.of("Integer 5", "String 5"), values);
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void fieldAddedOverAnAndQueryKeepsExistingValues() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            var orders = connection.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("qty", 3).append("ship", new Document("city", "Oslo")),
                    new Document("_id", 2).append("qty", 9).append("ship", new Document("city", "Bergen")),
                    new Document("_id", 3).append("qty", 4).append("ship", new Document("city", "Oslo").append("flag", "kept"))));
            Collection2 first = DocumentCodec.fromDocument(orders.find(new Document("_id", 1)).first());
            CountDownLatch done = new CountDownLatch(1);
            new ViewContext(null).addField(connection, "shop", "orders", finishingView(done), (Database) first.getChild("ship"),
                    "{ $and: [ { qty: { $gt: 2 } }, { qty: { $lt: 5 } } ] }", null, "flag", true, DocumentScope.RESULT_SET);
            done.await(10, TimeUnit.SECONDS);
            List<Object> flags = new ArrayList<>();
            orders.find().sort(new Document("_id", 1)).forEach(document -> flags.add(((Document) document.get("ship")).get("flag")));
            assertEquals(java.util.Arrays.asList(true, null, "kept"), flags);
        } finally {
            server.shutdownNow();
        }
    }

    /** A view that runs its UI tasks at once and counts down when one finishes the operation. */
    private static DocsView finishingView(CountDownLatch done) {
        return (DocsView) Proxy.newProxyInstance(DocsView.class.getClassLoader(), new Class<?>[] { DocsView.class },
                (proxy, method, args) -> {
                    if ("asyncExecOnUiThread".equals(method.getName())) {
                        ((Runnable) args[0]).run();
                    } else if ("finishOperation".equals(method.getName()) || "endBusy".equals(method.getName())) {
                        done.countDown();
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }
}
