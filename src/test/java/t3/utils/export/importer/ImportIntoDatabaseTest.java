package t3.utils.export.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.DuplicateMode;

/**
 * A CSV or collection import tab opened on a database, with no collection chosen, imports into a
 * collection named after its source; a CSV or JSON file's _id is given up only where the target
 * holds it already, a JSON file written as one array keeps its values' types, and a double-click
 * on a JSON file's target cell edits it and imports nothing (jobs 49 and 50).
 */
class ImportIntoDatabaseTest {

    private MongoServer server;
    private Connection2 connection;
    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null);
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() throws Exception {
        shell.dispose();
        connection.close();
        server.shutdownNow();
    }

    @Test
    void csvFileGoesIntoTheCollectionOfItsName() throws Exception {
        Path file = Files.createTempDirectory("csv").resolve("goods.csv");
        Files.writeString(file, "_id,sku,price\n1,A1,12.5\n2,B2,99\n");
        MongoCollection<Document> goods = connection.getDatabase("shop").getCollection("goods");
        goods.insertOne(new Document("_id", 2L).append("sku", "old"));
        ExportDialog tab = new ExportDialog(shell, null, connection, "shop", null);
        Method start = ExportDialog.class.getDeclaredMethod("startImport", List.class);
        start.setAccessible(true);
        // an error shown instead of the import is closed, so that the test fails rather than waits
        Display.getDefault().timerExec(2000, () -> {
            if (!shell.isDisposed()) {
                for (Shell dialog : shell.getShells()) dialog.dispose();
            }
        });
        start.invoke(tab, List.of(file));

        assertEquals(3, awaitCount(goods, 3));
        // the default "Insert the document with a new _id" gives a new _id only where the _id exists
        assertEquals("A1", goods.find(new Document("_id", 1L)).first().getString("sku"));
    }

    @Test
    void jsonFileKeepsTheIdsThatTheTargetHasNot() throws Exception {
        Path file = Files.createTempDirectory("json").resolve("goods.json");
        Files.writeString(file, "{\"_id\": 1, \"sku\": \"A1\"}\n{\"_id\": 2, \"sku\": \"B2\"}\n");
        MongoCollection<Document> goods = connection.getDatabase("shop").getCollection("goods");
        goods.insertOne(new Document("_id", 2).append("sku", "old"));
        ImportPage tab = new ImportPage(shell, null, connection, "shop", null);
        ImportEntry entry = new ImportEntry(new ImportEntry.Source(file), "shop", "goods", new DataMaskingModel());
        entry.setDuplicateMode(DuplicateMode.INSERT_WITH_NEW_ID);
        tab.entries.add(entry);
        tab.runSelected();

        assertEquals(3, awaitCount(goods, 3));
        assertEquals("A1", goods.find(new Document("_id", 1)).first().getString("sku"));
    }

    @Test
    void jsonArrayFileKeepsItsTypes() throws Exception {
        Path file = Files.createTempDirectory("json").resolve("goods.json");
        Files.writeString(file, "[{\"_id\": 1, \"qty\": NumberLong(40), \"n\": NumberInt(3), \"p\": NumberDecimal(\"1.5\"), \"w\": 2.0}]");
        MongoCollection<Document> goods = connection.getDatabase("shop").getCollection("goods");
        ImportPage tab = new ImportPage(shell, null, connection, "shop", null);
        tab.entries.add(new ImportEntry(new ImportEntry.Source(file), "shop", "goods", new DataMaskingModel()));
        tab.runSelected();

        assertEquals(1, awaitCount(goods, 1));
        assertEquals(new Document("_id", 1).append("qty", 40L).append("n", 3).append("p", Decimal128.parse("1.5")).append("w", 2.0),
                goods.find().first());
    }

    @Test
    void doubleClickOnATargetCellEditsItAndImportsNothing() throws Exception {
        Path file = Files.createTempDirectory("json").resolve("goods.json");
        Files.writeString(file, "{\"_id\": 1, \"sku\": \"A1\"}\n");
        shell.setLayout(new FillLayout());
        ImportPage tab = new ImportPage(shell, null, connection, "shop", null);
        tab.entries.add(new ImportEntry(new ImportEntry.Source(file), "shop", "goods", new DataMaskingModel()));
        tab.markDirty();
        shell.setSize(900, 500);
        shell.open();
        // the table's columns get their widths in a later turn of the event loop
        while (Display.getDefault().readAndDispatch()) {
        }
        tab.table.t.select(0);
        Rectangle cell = tab.table.t.getItem(0).getBounds(2);
        Event doubleClick = new Event();
        doubleClick.x = cell.x + 5;
        doubleClick.y = cell.y + 5;
        doubleClick.button = 1;
        doubleClick.count = 2;
        tab.table.t.notifyListeners(SWT.MouseDoubleClick, doubleClick);

        assertTrue(tab.table.viewer.isCellEditorActive());
        assertEquals(0, awaitCount(connection.getDatabase("shop").getCollection("goods"), 1));
    }

    @Test
    void sourceCollectionGoesIntoTheCollectionOfItsName() throws Exception {
        connection.getDatabase("src").getCollection("orders").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
        ExportPage tab = new ExportPage(shell, null, connection, "shop", null);
        tab.sourceConnection = connection;
        tab.sourceDatabase = "src";
        tab.sourceCollection = "orders";
        tab.runSelected();

        assertEquals(2, awaitCount(connection.getDatabase("shop").getCollection("orders"), 2));
    }

    /** The collection's count once it reaches the expected one, or after two seconds. */
    private static long awaitCount(MongoCollection<Document> collection, long expected) throws InterruptedException {
        long count = 0;
        for (int i = 0; i < 100 && (count = collection.countDocuments()) < expected; i++) {
            Thread.sleep(20);
        }
        return count;
    }
}
