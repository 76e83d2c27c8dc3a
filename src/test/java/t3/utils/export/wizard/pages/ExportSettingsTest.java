package t3.utils.export.wizard.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.utils.ClipboardUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import sun.misc.Unsafe;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.core.FindQuerySource;
import t3.utils.export.unit.CsvExportDescriptor;
import t3.utils.state.StateStore;

/**
 * Two collections exported as CSV to one folder get a file each, named after the collection, the
 * options shown below the units change what a unit writes, and their Preview shows the first
 * documents of the unit, readable beside the SQL options at the main window's start size; a
 * database exports as SQL into a folder named after it, a file for each collection; a find query's unit is edited
 * in its query page, whose new query gives the CSV options its fields, and a field unticked in the CSV options is
 * no column of the unit's CSV, also after a new filter (job 48) and when the unit's options show again.
 */
class ExportSettingsTest {

    @Test
    void archiveChosenInTheOptionsMakesAnArchiveDump() {
        registerConnection();
        Shell window = new Shell(Display.getDefault());
        try {
            ExportSettings page = new ExportSettings(window, null);
            page.configure(List.of(new CollectionRef(UUID.randomUUID(), "shop", "orders")), ExportFormat.MONGODUMP);
            Button archive = find(page, "One archive file (.agz)");
            archive.setSelection(true);
            archive.notifyListeners(SWT.Selection, new Event());

            Table table = (Table) ((Composite) page.getChildren()[2]).getChildren()[0];
            assertTrue(table.getItem(0).getText(1).endsWith("orders.agz"), table.getItem(0).getText(1));
        } finally {
            window.dispose();
        }
    }

    @Test
    void sqlPreviewIsReadableAtTheWindowsStartSize() throws Exception {
        registerConnection();
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        TabOpener window = TabOpener.getCurrent();
        window.getShell().setSize(1006, 654);
        window.openExportTab(List.of(new CollectionRef(UUID.randomUUID(), "shop", "orders")), ExportFormat.SQL, null);
        window.getShell().layout(true, true);

        Text preview = previewText(window.getTabGroup().getTab(ExportSettings.class));
        assertTrue(preview.getSize().x >= 300, "the preview is " + preview.getSize().x + " px wide");
    }

    @Test
    void databaseExportsAsSql() {
        registerConnection();
        Shell window = new Shell(Display.getDefault());
        try {
            ExportSettings page = new ExportSettings(window, null);
            page.configure(List.of(new DatabaseSource(UUID.randomUUID(), "shop")), ExportFormat.SQL);

            Table table = (Table) ((Composite) page.getChildren()[2]).getChildren()[0];
            assertEquals("shop", Path.of(table.getItem(0).getText(1)).getFileName().toString());
        } finally {
            window.dispose();
        }
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            Button found = child instanceof Button button && text.equals(button.getText()) ? button
                    : child instanceof Composite composite ? find(composite, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void registerConnection() {
        MongoConnectionInfo local = new MongoConnectionInfo();
        local.setName("local");
        ConnectionRegistry2.register(new ConnectionRegistry() {
            @Override
            public MongoConnectionInfo create(UUID parentId) {
                return null;
            }

            @Override
            public MongoConnectionInfo getConnection(UUID id) {
                return local;
            }
        });
    }

    @Test
    void eachCollectionGetsItsOwnFile() throws Exception {
        registerConnection();
        Shell window = new Shell(Display.getDefault());
        // The CSV options read the field names through the main window's open connections: here none.
        Object mainWindow = openConnections(null);
        try {
            ExportSettings page = new ExportSettings(window, null);
            UUID connection = UUID.randomUUID();
            page.configure(List.of(new CollectionRef(connection, "shop", "orders"), new CollectionRef(connection, "shop", "customers")),
                    ExportFormat.CSV);
            Table table = (Table) ((Composite) page.getChildren()[2]).getChildren()[0];

            assertTrue(table.getItem(0).getText(1).endsWith("orders.csv"), table.getItem(0).getText(1));
            assertTrue(table.getItem(1).getText(1).endsWith("customers.csv"), table.getItem(1).getText(1));
        } finally {
            instance().set(null, mainWindow);
            window.dispose();
        }
    }

    @Test
    void previewShowsTheFirstDocumentsOfEachFormat() throws Exception {
        registerConnection();
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell window = new Shell(Display.getDefault());
        Field instance = instance();
        Object mainWindow = instance.get(null);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("item", "pen"),
                    new Document("_id", 2).append("item", "ink")));
            openConnections(connection);

            for (ExportFormat format : List.of(ExportFormat.JSON, ExportFormat.CSV, ExportFormat.SQL, ExportFormat.MONGODUMP,
                    ExportFormat.COLLECTION)) {
                ExportSettings page = new ExportSettings(window, null);
                page.configure(List.of(new CollectionRef(connection.getUuid(), "shop", "orders")), format);
                find(page, "Preview").notifyListeners(SWT.Selection, new Event());
                Text preview = previewText(page);
                for (int i = 0; i < 200 && preview.getText().isEmpty(); i++) {
                    while (Display.getDefault().readAndDispatch()) {
                    }
                    Thread.sleep(20);
                }

                assertTrue(preview.getText().contains("\"pen\"") && preview.getText().contains("\"ink\""), format + ": " + preview.getText());
                page.dispose();
            }
        } finally {
            instance.set(null, mainWindow);
            window.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void findQueryIsEditedInTheUnitsQueryPage() {
        registerConnection();
        Shell window = new Shell(Display.getDefault());
        try {
            ExportSettings page = new ExportSettings(window, null);
            FindQuerySource query = new FindQuerySource(UUID.randomUUID(), "shop", "orders", "{}", "{}", "{}", 0, 0, false, null);
            page.configure(List.of(query), ExportFormat.JSON);
            ClipboardUtils.copyText("db.getCollection(\"orders\").find({\"qty\": 5}).limit(2)");
            ToolItem paste = toolItem(page, "Paste from clipboard");
            paste.notifyListeners(SWT.Selection, new Event());

            assertEquals("{\"qty\": 5}", query.getQuery());
            assertEquals(2, query.getLimit());
        } finally {
            window.dispose();
        }
    }

    @Test
    void untickedFieldIsNoCsvColumn() throws Exception {
        registerConnection();
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell window = new Shell(Display.getDefault());
        Object mainWindow = instance().get(null);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("item", "pen").append("qty", 2));
            openConnections(connection);
            ExportSettings page = new ExportSettings(window, null);
            page.configure(List.of(new FindQuerySource(connection.getUuid(), "shop", "orders", "{}", "{\"qty\": 1}", "{}", 0, 0, false, null)),
                    ExportFormat.CSV);
            // A new query gives the options the fields that it reads.
            ClipboardUtils.copyText("db.getCollection(\"orders\").find({}, {\"item\": 1, \"qty\": 1})");
            toolItem(page, "Paste from clipboard").notifyListeners(SWT.Selection, new Event());
            Table fields = fieldTable(page);
            fields.getItem(1).setChecked(false);
            Event untick = new Event();
            untick.detail = SWT.CHECK;
            untick.item = fields.getItem(1);
            fields.notifyListeners(SWT.Selection, untick);

            Field units = ExportSettings.class.getDeclaredField("units");
            units.setAccessible(true);
            assertEquals(List.of("_id", "qty"), ((CsvExportDescriptor) ((List<?>) units.get(page)).get(0)).getCsvOptions().fields);
            // A new filter reads the same fields: the unticked one stays out.
            ClipboardUtils.copyText("{\"qty\": {\"$gt\": 0}}");
            toolItem(page, "Paste from clipboard").notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("_id", "qty"), ((CsvExportDescriptor) ((List<?>) units.get(page)).get(0)).getCsvOptions().fields);
            // a click on the unit's row, already selected, shows its options again: the field stays unticked
            ((Table) ((Composite) page.getChildren()[2]).getChildren()[0]).notifyListeners(SWT.Selection, new Event());
            assertFalse(fieldTable(page).getItem(1).getChecked());
            assertEquals(List.of("_id", "qty"), ((CsvExportDescriptor) ((List<?>) units.get(page)).get(0)).getCsvOptions().fields);
        } finally {
            instance().set(null, mainWindow);
            window.dispose();
            server.shutdownNow();
        }
    }

    private static ToolItem toolItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            ToolItem found = null;
            if (child instanceof ToolBar bar) {
                for (ToolItem item : bar.getItems()) {
                    found = text.equals(item.getText()) ? item : found;
                }
            } else if (child instanceof Composite composite) {
                found = toolItem(composite, text);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Table fieldTable(Composite parent) {
        for (Control child : parent.getChildren()) {
            Table found = child instanceof Table table && table.getColumnCount() == 1 && "Field name".equals(table.getColumn(0).getText()) ? table
                    : child instanceof Composite composite ? fieldTable(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Field instance() throws Exception {
        Field instance = TabOpener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    /**
     * The preview finds the open connection through the main window, which these tests do not build; its service
     * stands in with that lookup only. Gives the main window that was there before.
     */
    private static Object openConnections(Connection2 connection) throws Exception {
        Object before = instance().get(null);
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        TabOpener main = (TabOpener) unsafe.allocateInstance(TabOpener.class);
        AppController service = (AppController) unsafe.allocateInstance(OpenConnections.class);
        OpenConnections.connection = connection;
        Field appService = TabOpener.class.getDeclaredField("appService");
        appService.setAccessible(true);
        appService.set(main, service);
        instance().set(null, main);
        return before;
    }

    private static Text previewText(Composite parent) {
        for (Control child : parent.getChildren()) {
            Text found = child instanceof Text text && (text.getStyle() & SWT.READ_ONLY) != 0 ? text
                    : child instanceof Composite composite ? previewText(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main window's service as far as the preview asks it: the open connection of an id. */
    static class OpenConnections extends AppController {
        static Connection2 connection;

        OpenConnections() {
            super(null);
        }

        @Override
        public Connection2 findConnection(UUID connectionId) {
            return connection;
        }
    }
}
