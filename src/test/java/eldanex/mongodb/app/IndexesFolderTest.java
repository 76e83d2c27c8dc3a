package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;

import io.netty.channel.Channel;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import app.utils.uuid.AppSettings;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.ConnectionTreeView;
import eldanex.gui.TabOpener;
import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;
import t3.utils.mongo.tasks.TaskRunner;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexCopy;
import t3.utils.tree.IndexNode;
import t3.utils.tree.ServerContext;
import t3.utils.tree.folders.IndexesNode;
import t3.utils.state.StateStore;

/**
 * The Indexes folder of a collection in the connection tree: indexes dropped from the tree leave
 * it, its menu offers its items, indexes pasted into it, also those made before a paste failed, and
 * indexes added on the server show in it.
 * Refresh Selected Item on the Collections folder, from its menu or its shortcut, lists a collection
 * added on the server. Hide Index
 * on a visible index asks the server to hide it. A click on a collection opens its statistics, nested values as
 * JSON, which stay open while the pointer moves from the row onto their text and their Refresh link, and close
 * once it leaves the link for neither.
 */
class IndexesFolderTest {

    private static MongoServer server;
    private static AppController controller;
    private static ConnectionTreeView tree;
    private static Connection2 connection;
    private static final List<de.bwaldvogel.mongo.bson.Document> collMods = new ArrayList<>();

    @BeforeAll
    static void connect() throws Exception {
        server = new MongoServer(new MemoryBackend() {
            // the stand-in knows no collMod: the command is kept and answered as a server would
            @Override
            public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String database, String command,
                    de.bwaldvogel.mongo.bson.Document query) {
                if (command.equals("collMod")) {
                    collMods.add(query);
                    return new de.bwaldvogel.mongo.bson.Document("ok", 1.0);
                }
                return super.handleCommand(channel, database, command, query);
            }
        });
        int port = server.bind().getPort();
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
        info.setName("Indexes 91");
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + port)) {
            MongoDatabase shop = client.getDatabase("shop");
            // the stand-in drops an index by name in every collection of the database: one name each
            shop.getCollection("drops").createIndex(new Document("a", 1));
            shop.getCollection("drops").createIndex(new Document("b", -1));
            shop.getCollection("orders").createIndex(new Document("item", 1));
            shop.getCollection("refreshed").createIndex(new Document("x", 1));
            shop.getCollection("hiding").createIndex(new Document("n", 1));
            shop.getCollection("customers").insertOne(new Document("name", "Ann"));
            shop.getCollection("keys").createIndex(new Document("u", 1), new IndexOptions().unique(true));
            shop.getCollection("twins").insertMany(List.of(new Document("u", 1), new Document("u", 1)));
        }
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        TabOpener window = TabOpener.getCurrent();
        controller = new AppController(window);
        tree = window.getViewTree();
        controller.connectInBackground(info, window.getConnectionHandler(), null, ConnectionOrigin.CONNECT);
        for (int i = 0; i < 100 && (connection = controller.findConnection(info.getId())) == null; i++) {
            settle(100);
        }
    }

    @AfterAll
    static void close() {
        controller.disconnect(connection);
        server.shutdownNow();
    }

    @Test
    void droppedIndexesLeaveTheirFolder() throws Exception {
        IndexesNode folder = indexesOf("drops");
        List<IndexNode> nodes = new ArrayList<>(folder.getCollection().getIndexes().subList(1, 3));
        ArrayList dropped = new ArrayList<>();

        // as AppController.dropIndexes runs them once the user confirmed
        TaskRunner.run(new DropIndexesTask(controller, nodes, dropped), null, new ActionBar(controller, dropped));
        settle(1000);

        assertEquals(List.of("_id_"), shown(folder));
    }

    @Test
    void indexesFolderOffersItsItems() throws Exception {
        tree.select(indexesOf("orders"), true);
        Menu menu = tree.getViewer().getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        List<String> items = Arrays.stream(menu.getItems()).map(MenuItem::getText).toList();

        assertTrue(items.contains("Add Inde&x..."), items.toString());
        assertTrue(items.contains("Refres&h Selected Item"), items.toString());
    }

    @Test
    void pastedIndexesShowInTheFolder() throws Exception {
        IndexesNode customers = indexesOf("customers");
        shown(customers);
        CollectionNode target = customers.getCollection();

        // the paste of copied indexes onto the folder, behind the copy gate
        TabOpener.getCurrent().copyIndexes(List.of(new IndexCopy(connection, "shop", "orders", "item_1")),
                new ServerContext(connection, "shop", "customers", TabOpener.getCurrent().listIndexNames(target)));
        settle(1500);

        assertEquals(List.of("_id_", "item_1"), shown(indexesOf("customers")));
    }

    @Test
    void anIndexMadeBeforeAFailedPasteShowsInTheFolder() throws Exception {
        IndexesNode twins = indexesOf("twins");
        shown(twins);
        connection.getDatabase("shop").getCollection("twins").createIndex(new Document("w", 1));
        // the unique index cannot be made on the twins: the error box is closed once it is open
        Display.getDefault().timerExec(1000, () -> Arrays.stream(Display.getDefault().getShells())
                .filter(shell -> shell.getText().equals("Collection operation failed")).forEach(Shell::close));

        TabOpener.getCurrent().copyIndexes(List.of(new IndexCopy(connection, "shop", "keys", "u_1")),
                new ServerContext(connection, "shop", "twins", TabOpener.getCurrent().listIndexNames(twins.getCollection())));
        settle(1500);

        assertEquals(List.of("_id_", "w_1"), shown(indexesOf("twins")));
    }

    @Test
    void refreshReadsTheIndexesAgain() throws Exception {
        shown(indexesOf("refreshed"));
        connection.getDatabase("shop").getCollection("refreshed").createIndex(new Document("name", 1));

        tree.select(indexesOf("refreshed"), true);
        tree.refreshSelectedNode();
        settle(1000);

        assertEquals(List.of("_id_", "name_1", "x_1"), shown(indexesOf("refreshed")));
    }

    @Test
    void refreshSelectedItemListsANewCollection() throws Exception {
        TreeItem folder = open(open(open(tree.getViewer().getTree().getItems(), "Indexes 91").getItems(), "shop").getItems(), "Collections");
        connection.getDatabase("shop").createCollection("fresh");

        tree.select(folder.getData(), true);
        Menu menu = tree.getViewer().getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("Refres&h Selected Item")).findFirst()
                .orElseThrow().notifyListeners(SWT.Selection, new Event());
        settle(1000);

        assertTrue(Arrays.stream(folder.getItems()).anyMatch(item -> item.getText().equals("fresh")));
    }

    @Test
    void refreshSelectedItemKeyListsANewCollection() throws Exception {
        TreeItem folder = open(open(open(tree.getViewer().getTree().getItems(), "Indexes 91").getItems(), "shop").getItems(), "Collections");
        connection.getDatabase("shop").createCollection("keyed");
        // the user's shortcut from Preferences > Keymap
        KeyStrokeUtils ctrlAltJ = KeyStrokeUtils.of(SWT.CTRL | SWT.ALT | 'J');
        AppSettings.getInstance().getShortcutManager().addKeyStroke(CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM, ctrlAltJ);
        try {
            tree.select(folder.getData(), true);
            Event key = new Event();
            key.keyCode = 'j';
            key.stateMask = SWT.CTRL | SWT.ALT;
            tree.getViewer().getTree().notifyListeners(SWT.KeyDown, key);
            settle(1000);
        } finally {
            AppSettings.getInstance().getShortcutManager().removeKeyStroke(CommandId.CONNECTION_TREE_REFRESH_SELECTED_ITEM, ctrlAltJ);
        }

        assertTrue(Arrays.stream(folder.getItems()).anyMatch(item -> item.getText().equals("keyed")));
    }

    @Test
    void hideIndexHidesAVisibleIndex() throws Exception {
        shown(indexesOf("hiding"));
        tree.select(indexesOf("hiding").getCollection().getIndexes().get(1), true);
        Menu menu = tree.getViewer().getTree().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("&Hide Index")).findFirst()
                .orElseThrow().notifyListeners(SWT.Selection, new Event());
        settle(1000);

        assertEquals(new de.bwaldvogel.mongo.bson.Document("name", "n_1").append("hidden", true), collMods.get(0).get("index"));
    }

    @Test
    void aCollectionsStatsStayOpenUnderThePointer() throws Exception {
        TreeItem folder = open(open(open(tree.getViewer().getTree().getItems(), "Indexes 91").getItems(), "shop").getItems(), "Collections");
        TreeItem row = Arrays.stream(folder.getItems()).filter(item -> item.getText().equals("customers")).findFirst().orElseThrow();
        Tree widget = tree.getViewer().getTree();
        widget.getShell().setBounds(0, 0, 1000, 700);
        widget.getShell().open();
        widget.showItem(row);
        settle(500);
        // the pointer on the row, and a click there
        Event click = new Event();
        click.button = 1;
        click.x = row.getBounds().x + 10;
        click.y = row.getBounds().y + row.getBounds().height / 2;
        move(widget.toDisplay(click.x, click.y));
        widget.notifyListeners(SWT.MouseUp, click);
        settle(1500);
        Shell popup = Arrays.stream(widget.getShell().getShells()).filter(shell -> shell.getChildren()[shell.getChildren().length - 1] instanceof Link)
                .findFirst().orElseThrow();
        StyledText text = (StyledText) popup.getChildren()[0];
        assertTrue(text.getText().contains("indexSize: { \"_id_\" : "), text.getText());

        // from the row onto the text, then onto the Refresh link
        for (Point point : Arrays.stream(popup.getChildren()).map(control -> control.toDisplay(control.getSize().x / 2, control.getSize().y / 2)).toList()) {
            move(point);
            settle(500);
        }
        assertFalse(popup.isDisposed());
        // off the link, away from both the tree and the popup
        move(new Point(1200, 900));
        settle(500);
        assertTrue(popup.isDisposed());
    }

    /** Moves the pointer to the point, as the user does. */
    private static void move(Point point) {
        Event mouse = new Event();
        mouse.type = SWT.MouseMove;
        mouse.x = point.x;
        mouse.y = point.y;
        Display.getDefault().post(mouse);
    }

    /** The Indexes node of a collection of shop, as the tree shows it once opened. */
    private static IndexesNode indexesOf(String collection) throws Exception {
        TreeItem item = open(tree.getViewer().getTree().getItems(), "Indexes 91");
        for (String name : List.of("shop", "Collections", collection, "Indexes")) {
            item = open(item.getItems(), name);
        }
        return (IndexesNode) item.getData();
    }

    private static TreeItem open(TreeItem[] items, String name) throws Exception {
        for (TreeItem item : items) {
            if (item.getText().equals(name)) {
                tree.getViewer().setExpandedState(item.getData(), true);
                settle(300);
                return item;
            }
        }
        throw new AssertionError(name + " not in the tree");
    }

    /** The names of the index items shown below the folder. */
    private static List<String> shown(IndexesNode folder) throws Exception {
        tree.getViewer().setExpandedState(folder, true);
        settle(300);
        List<String> names = new ArrayList<>();
        for (TreeItem item : ((TreeItem) tree.getViewer().testFindItem(folder)).getItems()) {
            names.add(item.getText());
        }
        names.sort(null);
        return names;
    }

    private static void settle(long millis) throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
