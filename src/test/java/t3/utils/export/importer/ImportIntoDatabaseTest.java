package t3.utils.export.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.mongodb.client.MongoCollection;

import app.utils.DragDataRegistry;
import app.utils.ObjectDragSource;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.DuplicateMode;
import t3.utils.tree.ConnectionNode;
import t3.utils.widgets.ElidingLabel;

/**
 * A CSV or collection import tab opened on a database, with no collection chosen, imports into a
 * collection named after its source; a CSV or JSON file's _id is given up only where the target
 * holds it already, a JSON file written as one array keeps its values' types, Set Target Database
 * takes a valid name only, and a double-click on a JSON file's target cell edits it and imports
 * nothing; a JSON file's preview shows the program's JSON form
 * and fills the file's masking table, and the collection import shows its source and target in selectors, its
 * source taking a connection dropped from the connection tree (jobs 49 and 50).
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
    @Timeout(60)
    void setTargetDatabaseTakesAValidName() throws Exception {
        Path file = Files.createTempDirectory("json").resolve("goods.json");
        Files.writeString(file, "{\"_id\": 1}\n");
        ImportPage tab = new ImportPage(shell, null, connection, "shop", null);
        ImportEntry entry = new ImportEntry(new ImportEntry.Source(file), "shop", "goods", new DataMaskingModel());
        tab.entries.add(entry);
        tab.markDirty();
        tab.table.t.select(0);
        List<Boolean> okEnabled = new ArrayList<>();
        Display display = shell.getDisplay();
        display.timerExec(200, () -> {
            Shell dialog = Arrays.stream(display.getShells()).filter(s -> "Target Database".equals(s.getText())).findFirst().orElseThrow();
            Text name = find(dialog, Text.class);
            name.setText("arch.ive");
            okEnabled.add(dialog.getDefaultButton().getEnabled());
            name.setText("archive");
            okEnabled.add(dialog.getDefaultButton().getEnabled());
            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
        tab.table.t.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());

        assertEquals(List.of(false, true), okEnabled);
        assertEquals("archive", entry.getDatabaseName());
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

    @Test
    void jsonPreviewShowsTheProgramsFormAndFillsTheMaskingTable() throws Exception {
        Path file = Files.createTempDirectory("json").resolve("people.json");
        Files.writeString(file, "{\"_id\": 1, \"visits\": NumberLong(\"9007199254740993\"), \"since\": ISODate(\"2024-03-05T10:20:30Z\")}\n");
        ImportPage tab = new ImportPage(shell, null, connection, "shop", null);
        ImportEntry entry = new ImportEntry(new ImportEntry.Source(file), "shop", "people", new DataMaskingModel());
        tab.entries.add(entry);
        tab.markDirty();
        tab.table.t.select(0);
        tab.onSelectionChanged();
        Text preview = (Text) tab.preview.getChildren()[0];
        for (int i = 0; i < 200 && !preview.getText().contains("visits"); i++) {
            while (Display.getDefault().readAndDispatch()) {
            }
            Thread.sleep(10);
        }

        assertTrue(preview.getText().contains("\"visits\" : Long(\"9007199254740993\")"), preview.getText());
        assertTrue(preview.getText().contains("\"since\" : ISODate(\"2024-03-05T10:20:30.000Z\")"), preview.getText());
        // the "Data masking" column counts the masked fields of this table
        assertEquals(List.of("_id", "visits", "since"),
                entry.getMaskingModel().getTable().getColumns().stream().map(column -> column.getName()).toList());
    }

    @Test
    void collectionImportShowsSourceAndTargetInItsSelectors() throws Exception {
        List<String> texts = selectorTexts("goods");
        assertTrue(texts.contains("orders") && texts.contains("goods"), texts.toString());
        assertTrue(texts.stream().noneMatch(text -> text.startsWith("Target:")), texts.toString());
    }

    @Test
    void importOpenedOnADatabaseShowsTheSourcesNameAsItsTarget() throws Exception {
        List<String> texts = selectorTexts(null);
        // the source selector and the target selector each name the collection
        assertEquals(2, texts.stream().filter("orders"::equals).count(), texts.toString());
    }

    /** The texts of a collection import into shop's collection (null: opened on shop) once src.orders is chosen. */
    private List<String> selectorTexts(String targetCollection) throws Exception {
        connection.getDatabase("src").getCollection("orders").insertOne(new Document("_id", 1));
        shell.setLayout(new FillLayout());
        ExportPage tab = new ExportPage(shell, null, connection, "shop", targetCollection);
        tab.sourceConnection = connection;
        tab.sourceDatabase = "src";
        org.eclipse.swt.widgets.List collections = find(tab, org.eclipse.swt.widgets.List.class);
        collections.add("orders");
        collections.select(0);
        collections.notifyListeners(SWT.Selection, new Event());
        shell.setSize(900, 500);
        shell.open();
        for (int i = 0; i < 20; i++) {
            while (Display.getDefault().readAndDispatch()) {
            }
            Thread.sleep(10);
        }
        return texts(tab);
    }

    @Test
    void connectionDroppedFromTheTreeBecomesTheSource() throws Exception {
        ExportPage tab = new ExportPage(shell, null, connection, "shop", "goods");
        DropTarget selector = (DropTarget) find(tab, DragAndDropComposite.class).getData(DND.DROP_TARGET_KEY);
        // the connection tree's drag sends the key under which it registered the dragged nodes
        Event dragged = (Event) constructor(Class.forName("org.eclipse.swt.dnd.DNDEvent")).newInstance();
        dragged.widget = selector;
        dragged.data = new ObjectDragSource(DragDataRegistry.TREE_ITEMS, () -> List.of(new ConnectionNode(connection))).registerData();
        DropTargetEvent drop = (DropTargetEvent) constructor(DropTargetEvent.class, dragged.getClass()).newInstance(dragged);
        for (DropTargetListener listener : selector.getDropListeners()) {
            listener.drop(drop);
        }

        assertEquals(connection, tab.sourceConnection);
    }

    private static Constructor<?> constructor(Class<?> type, Class<?>... parameters) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor(parameters);
        constructor.setAccessible(true);
        return constructor;
    }

    private static <T> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Composite composite ? find(composite, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the labels under the parent, in the selectors' labels too. */
    private static List<String> texts(Composite parent) {
        List<String> texts = new java.util.ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Label label) {
                texts.add(label.getText());
            } else if (child instanceof ElidingLabel label) {
                texts.add(label.getText());
            } else if (child instanceof Composite composite) {
                texts.addAll(texts(composite));
            }
        }
        return texts;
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
