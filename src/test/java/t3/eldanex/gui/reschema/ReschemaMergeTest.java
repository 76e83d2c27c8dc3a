package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionStringParser;
import app.utils.document.Collection2;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.operation.AddFieldOperation;
import t3.eldanex.gui.operation.ExtractArrayOperation;
import t3.eldanex.gui.operation.InsertRelationshipOperation;
import t3.eldanex.gui.operation.Operation;
import t3.eldanex.gui.operation.UnwindOperation;
import t3.eldanex.gui.reschema.dialog.UnitDialogInput;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.importexport.operations.sources.DataOperation;
import t3.utils.mongo.DocumentCodec;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * A reschema unit that merges two collections scans the documents with what the lookup matched,
 * so the merged array keeps its fields and the unit writes the matching documents into it.
 */
class ReschemaMergeTest {

    @Test
    @SuppressWarnings("unchecked")
    void mergedArrayTakesTheMatchingDocuments() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null);
        // The reschema finds its source among the connections that the connection manager opened.
        Field open = ConnectionManager.class.getDeclaredField("openConnections");
        open.setAccessible(true);
        Set<Connection2> openConnections = (Set<Connection2>) open.get(ConnectionManager.getInstance());
        openConnections.add(connection);
        try {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("cust", 100),
                    new Document("_id", 2).append("cust", 101)));
            connection.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 100).append("name", "Ann"));
            FocusableControl folder = new Editor(shell, SWT.NONE, null).getFocusedControl();
            ReschemaView view = ReschemaView.create(folder, null);
            view.addUnit(new UnitDialogInput.Result(new ScanConfig(), "customers", "cust", "_id"),
                    new CollectionRef(connection.getId(), "shop", "orders"));
            UnitTabHolder holder = view.getUnitHolders().get(0);
            long end = System.currentTimeMillis() + 5000;
            while (holder.getUnit().getSourceSchema() == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            holder.getEditor().toolbarAction();

            List<Document> written = new ArrayList<>();
            Sink target = new Sink() {
                public void open() {
                }

                public void write(Collection2 d, ProgressCallback cb) {
                    written.add(DocumentCodec.toDocument(d));
                }

                public void close() {
                }
            };
            ReschemaExporter exporter = new ReschemaExporter(Map.of(holder.getUnit().getSchemaKeys().iterator().next(), target),
                    holder.getUnit().getAllEntries(), File.createTempFile("reschema", ".log"));
            DataOperation documents = holder.getUnit().getSource().fetchPreview(connection, true);
            documents.open();
            exporter.open();
            for (Iterator<Collection2> it = documents.records(); it.hasNext();) {
                exporter.write(it.next(), null);
            }
            exporter.close();
            documents.close();

            assertEquals(List.of(new Document("_id", 100).append("name", "Ann")), written.get(0).get("customers"));
            assertEquals(List.of(), written.get(1).get("customers"));
        } finally {
            openConnections.remove(connection);
            connection.close();
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void unitTakesTheConnectionItWasMadeFrom() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        String uri = "mongodb://127.0.0.1:" + server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        // Two connections made from URIs to one server, so neither has a host of its own.
        Connection2 first = MongoConnectionResolver.getInstance().connect(ConnectionStringParser.parseUri(uri).getKey(), null, null);
        Connection2 second = MongoConnectionResolver.getInstance().connect(ConnectionStringParser.parseUri(uri).getKey(), null, null);
        Field open = ConnectionManager.class.getDeclaredField("openConnections");
        open.setAccessible(true);
        Set<Connection2> openConnections = (Set<Connection2>) open.get(ConnectionManager.getInstance());
        openConnections.addAll(List.of(first, second));
        try {
            ReschemaView view = ReschemaView.create(new Editor(shell, SWT.NONE, null).getFocusedControl(), null);
            for (Connection2 connection : List.of(first, second)) {
                view.addUnit(new UnitDialogInput.Result(new ScanConfig(), null, null, null), new CollectionRef(connection.getId(), "shop", "orders"));
            }
            assertEquals(first.getId(), view.getUnitHolders().get(0).getUnit().getSource().getConnectionId());
            assertEquals(second.getId(), view.getUnitHolders().get(1).getUnit().getSource().getConnectionId());
        } finally {
            openConnections.removeAll(List.of(first, second));
            first.close();
            second.close();
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static final CollectionKey TARGET = new CollectionKey(UUID.randomUUID(), "shop", "items");
    private static final CollectionKey NAMES = new CollectionKey(UUID.randomUUID(), "shop", "names");
    private static final Collection2 ORDER = DocumentCodec.fromDocument(new Document("_id", 1)
            .append("items", List.of(new Document("name", "pen"), new Document("name", "ink"))));

    private static AddFieldOperation nameFromUnwind() {
        AddFieldOperation name = new AddFieldOperation(TARGET, "name", "", "name");
        name.setFromUnwind(true);
        return name;
    }

    @Test
    void unwindPassesOnTheValuesItsOperationsExtract() {
        UnwindOperation unwind = new UnwindOperation(TARGET, "items",
                List.of(nameFromUnwind(), new ExtractArrayOperation(TARGET, NAMES, "name", false)));
        List names = (List) unwind.apply(new Collection2(), ORDER, e -> {}).getOutputs().get(NAMES);
        assertEquals(List.of("pen", "ink"), names == null ? null
                : names.stream().map(d -> DocumentCodec.toDocument((Collection2) d).get("extractedValue")).toList());
    }

    @Test
    void resetUnwindStartsItsRelationshipKeysAgain() {
        UnwindOperation unwind = new UnwindOperation(TARGET, "items", List.of(new InsertRelationshipOperation("order", TARGET, NAMES, false)));
        unwind.apply(new Collection2(), ORDER, e -> {});
        unwind.reset();
        Collection2 first = (Collection2) ((List) unwind.apply(new Collection2(), ORDER, e -> {}).getOutputs().get(TARGET)).get(0);
        assertEquals(0, DocumentCodec.toDocument(first).get("order"));
    }

    @Test
    void savedUnitFieldStillReadsTheUnwoundValue() {
        UnwindOperation unwind = new UnwindOperation(TARGET, "items", List.of(Operation.deserialize(nameFromUnwind().toMap())));
        List<Collection2> copies = (List) unwind.apply(new Collection2(), ORDER, e -> {}).getOutputs().get(TARGET);
        assertEquals(List.of(new Document("name", "pen"), new Document("name", "ink")), copies.stream().map(DocumentCodec::toDocument).toList());
    }
}
