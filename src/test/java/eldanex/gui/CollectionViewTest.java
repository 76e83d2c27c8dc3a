package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.sharing.LocalNode;
import app.utils.ClipboardUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.ExpandEmbeddedFieldsSelectionListener;
import app.utils.docsview.FollowReferenceDialog;
import app.utils.docsview.KeyBuilder;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import com.mongodb.client.gridfs.GridFSBuckets;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.actions.FolderTreePanel;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.index.IndexConfiguration;
import t3.eldanex.gui.index.IndexModel;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.collectionview.CollectionViewStore;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.DocsViewBase;
import t3.utils.export.ExportFormat;
import t3.utils.json.JsonFormatter;
import t3.utils.history.gui.SavedQueriesTab;
import t3.utils.query.ExportTextParser;
import t3.utils.query.model.ParsedQuery;
import t3.utils.state.StateStore;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The collection tab in the main window: a long query leaves the bar's other fields usable, a loaded
 * query shows on the bar's one line, a line comment included, a query that does not parse stays out
 * of the query history, a query set as the collection's default is the query that its next tab
 * opens with, a value set through the Edit Value dialog shows as soon as it is stored, the field,
 * update and delete dialogs take the query of the shown result, the follow dialog lists the
 * databases and collections, and the save dialog's folder tree selects its folder. Export... of the
 * results offers the query of the shown result, and Open Map-Reduce starts from the active tab.
 * A query with a block comment runs from the bar. A loaded query with a line comment is copied whole,
 * a sort that ends in one too, Ctrl+Z in the query box takes back the edit,
 * the query box keeps the focus, a query pasted into it stands there once, and a sort and a projection
 * with a comment run and are kept in the history. A field added to all documents is reported with
 * their count, a failed Save to File shows its cause, and Add Index shows the first check that the
 * keys fail and stays open; a text index lists its weighted fields as its keys. Three rows selected in the table go to the several-documents delete, which
 * deletes them all, and the GridFS tab shows a file's id as the program shows values. A click on the tab
 * bar after a tab with query boxes closed reaches no menu of that tab. The tree's find bar selects
 * each field whose value holds the text, one after the other; the table's brings the row found into view.
 */
class CollectionViewTest {

    private static MongoServer server;
    private static Connection2 connection;
    private static TabOpener window;

    @BeforeAll
    static void openWindow() throws Exception {
        server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null);
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        window = TabOpener.getCurrent();
        new AppController(window);
    }

    @AfterAll
    static void closeWindow() throws Exception {
        connection.close();
        server.shutdownNow();
    }

    private static CollectionView openTab(String collection) {
        FocusableControl pane = window.getTabGroup().getFocusedControl();
        ComboField item = pane.getEditor().addTab(pane);
        CollectionView tab = CollectionView.create(pane, window, connection, item, "shop", collection);
        pane.getEditor().showTab(item);
        return tab;
    }

    /** The text field after the label of the given text. */
    private static Text field(CollectionView tab, String label) {
        for (Control bar : tab.getChildren()) {
            if (bar instanceof Composite composite) {
                Control[] row = composite.getChildren();
                for (int i = 0; i + 1 < row.length; i++) {
                    if (row[i] instanceof Label l && label.equals(l.getText())) {
                        return (Text) row[i + 1];
                    }
                }
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Runs the event loop until the condition holds, for at most five seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    @Test
    void longQueryLeavesTheOtherFieldsUsable() {
        CollectionView tab = openTab("orders");
        window.getShell().setSize(1200, 700);
        window.getShell().layout(true, true);
        field(tab, "Query:").setText("{ \"item\": { \"$in\": [\"pen\", \"ink\", \"pad\", \"pencil\", \"eraser\", \"ruler\", \"stapler\"] }, \"qty\": { \"$gte\": 1 } }");
        tab.layout(true, true);
        assertTrue(field(tab, "Sort:").getSize().x >= 100, "Sort is " + field(tab, "Sort:").getSize().x + " px wide");
        assertTrue(field(tab, "Projection:").getSize().x >= 100);
    }

    @Test
    void loadedQueryShowsOnTheBarsLine() {
        CollectionViewTab tab = window.openCollectionViewTab(connection, "shop", "orders");
        try {
            tab.setQueryText("{city: 'Oslo', qty: {$gte: 5}}");
            assertEquals("{ city: 'Oslo', qty: { $gte: 5 } }", tab.currentFilterText());
        } finally {
            tab.dispose();
        }
    }

    @Test
    void loadedQueryWithALineCommentStandsWholeOnTheBarsLine() throws Exception {
        CollectionViewTab tab = window.openCollectionViewTab(connection, "shop", "orders");
        try {
            String query = "{city: 'Oslo', // the city\n qty: {$lt: 6}}";
            tab.applyQuery2(CollectionTarget.of(query, "", "{qty: -1} // most first", 0, 0, false, null), true);
            assertEquals("{ city: 'Oslo', /* the city */ qty: { $lt: 6 } }", tab.currentFilterText());
            assertEquals(ParsedQuery.of("shop", "orders").withQueryAndProjection(query, "").getFilter(),
                    ParsedQuery.of("shop", "orders").withQueryAndProjection(tab.currentFilterText(), "").getFilter());
            // Copy query copies it whole, the sort that ends in a line comment too
            toolItem(tab, "Copy query to clipboard").notifyListeners(SWT.Selection, new Event());
            ParsedQuery copied = ExportTextParser.parse((String) ClipboardUtils.getTextObject());
            assertEquals(ParsedQuery.of("shop", "orders").withQueryAndProjection(query, "").getFilter(), copied.getFilter());
            assertEquals(new Document("qty", -1), copied.getSort());
        } finally {
            tab.dispose();
        }
    }

    @Test
    void queryPastedIntoTheBarStandsOnce() {
        CollectionViewTab tab = window.openCollectionViewTab(connection, "shop", "orders");
        try {
            StyledText box = queryBox(tab);
            box.setText("");
            ClipboardUtils.copyText("{city: 'Oslo'}");
            Event ctrlV = new Event();
            ctrlV.keyCode = 'v';
            ctrlV.character = 0x16;
            ctrlV.stateMask = SWT.CTRL;
            box.notifyListeners(SWT.KeyDown, ctrlV);
            assertEquals("{city: 'Oslo'}", box.getText());
        } finally {
            tab.dispose();
        }
    }

    @Test
    void ctrlZInTheQueryBoxTakesBackTheEdit() {
        CollectionViewTab tab = window.openCollectionViewTab(connection, "shop", "orders");
        try {
            StyledText box = queryBox(tab);
            String before = box.getText();
            box.replaceTextRange(0, 0, "{city: 'Oslo'}");
            Event ctrlZ = new Event();
            ctrlZ.keyCode = 'z';
            ctrlZ.character = 0x1a;
            ctrlZ.stateMask = SWT.CTRL;
            box.notifyListeners(SWT.KeyDown, ctrlZ);
            assertEquals(before, box.getText());
        } finally {
            tab.dispose();
        }
    }

    @Test
    void queryBoxKeepsTheFocus() throws Exception {
        window.getShell().open();
        CollectionViewTab tab = window.openCollectionViewTab(connection, "shop", "orders");
        try {
            StyledText box = queryBox(tab);
            boolean[] focused = new boolean[1];
            box.addListener(SWT.FocusIn, event -> focused[0] = true);
            box.setFocus();
            waitFor(() -> focused[0]);
            assertEquals(box, Display.getDefault().getFocusControl());
        } finally {
            tab.dispose();
        }
    }

    private static ToolItem toolItem(Composite tab, String toolTip) {
        List<ToolBar> bars = new ArrayList<>();
        collect(tab, ToolBar.class, bars);
        return bars.stream().flatMap(bar -> Arrays.stream(bar.getItems())).filter(item -> toolTip.equals(item.getToolTipText()))
                .findFirst().orElseThrow();
    }

    private static StyledText queryBox(Composite tab) {
        List<StyledText> boxes = new ArrayList<>();
        collect(tab, StyledText.class, boxes);
        return boxes.stream().filter(box -> "COLLECTION_VIEW_QUERY_BOX".equals(box.getData("@@_3T_COMPONENT_ID_@@"))).findFirst().orElseThrow();
    }

    @Test
    void sortAndProjectionWithACommentRunAndAreKept() throws Exception {
        String tag = UUID.randomUUID().toString();
        connection.getDatabase("shop").getCollection("crates").insertMany(List.of(new Document("_id", 1).append("qty", 2).append("tag", tag),
                new Document("_id", 2).append("qty", 9).append("tag", tag)));
        CollectionView tab = openTab("crates");
        field(tab, "Query:").setText("{tag: '" + tag + "'}");
        field(tab, "Projection:").setText("{ qty: 1 /* count only */ }");
        field(tab, "Sort:").setText("{ qty: -1 /* most first */ }");
        String error = dialogOf(() -> {
            tab.requery(50, 0);
            tab.refreshResults();
        });
        waitFor(() -> tab.viewContainer.isLoaded() && tab.viewContainer.getDocument().size() == 2);
        assertEquals("", error.strip());
        assertEquals(9, tab.viewContainer.getDocument().getItem(0).getChild("qty").getValue());
        assertEquals(List.of("{ qty: -1 /* most first */ }"),
                CollectionViewStore.getInstance().findEntries(tag).stream().map(target -> ((CollectionTarget) target).getSort()).toList());
    }

    @Test
    void queryThatDoesNotParseStaysOutOfTheHistory() {
        CollectionView tab = openTab("orders");
        // what the Run button does behind the edition's refusal of the collection tab
        Runnable run = () -> {
            tab.requery(50, 0);
            tab.refreshResults();
        };
        // the history is kept in the user's files: this run's queries are told by their own tag
        String tag = UUID.randomUUID().toString();
        field(tab, "Query:").setText("{qty: 7, sid: {$gt: }, tag: '" + tag + "'}");
        String error = dialogOf(run);
        assertTrue(error.contains("Unexpected character"), error);
        field(tab, "Query:").setText("{qty: 7, sid: {$gt: 1}, tag: '" + tag + "'}");
        run.run();
        List<String> history = CollectionViewStore.getInstance().findEntries(tag).stream().map(OpenTarget::getQueryText).toList();
        assertEquals(List.of("{qty: 7, sid: {$gt: 1}, tag: '" + tag + "'}"), history);
    }

    @Test
    void queryWithACommentRunsFromTheBar() throws Exception {
        connection.getDatabase("shop").getCollection("bins").insertMany(List.of(new Document("_id", 1).append("bin", "C"),
                new Document("_id", 2).append("bin", "A")));
        CollectionView tab = openTab("bins");
        // the one-line form of a loaded query with a line comment, as the history puts it back on the bar
        field(tab, "Query:").setText("{ bin: 'C', /* bin C only */ _id: { $gt: 0 } }");
        String error = dialogOf(() -> tab.requery(50, 0));
        waitFor(() -> tab.viewContainer.isLoaded() && tab.viewContainer.getDocument().size() == 1);
        assertEquals("", error.strip());
        assertEquals(1, tab.viewContainer.getDocument().getItem(0).getChild("_id").getValue());
    }

    @Test
    void defaultQueryOpensTheNextTab() {
        CollectionView tab = openTab("customers");
        field(tab, "Query:").setText("{city: \"Oslo\"}");
        field(tab, "Sort:").setText("{age: -1}");
        tab.saveDefaultQuery();

        CollectionView next = openTab("customers");
        assertEquals("{city: \"Oslo\"}", field(next, "Query:").getText());
        assertEquals("{age: -1}", field(next, "Sort:").getText());
        assertEquals("{}", field(openTab("orders"), "Query:").getText());
    }

    @Test
    void editedValueShowsAtOnce() throws Exception {
        connection.getDatabase("shop").getCollection("stock").insertOne(new Document("_id", 1).append("ship", new Document("city", "Oslo")));
        CollectionView tab = openTab("stock");
        tab.requery(50, 0);
        waitFor(() -> tab.viewContainer.isLoaded() && tab.viewContainer.getDocument().size() == 1);
        DocumentNode city = tab.viewContainer.getDocument().getItem(0).getChild("ship").getChild("city");

        window.getMongoService().getDocsView().editValue(connection, "shop", "stock", tab, city, "{}", "Bergen",
                DocumentScope.CURRENT_DOCUMENT, false);
        waitFor(() -> "Bergen".equals(shownCity(tab)));
        assertEquals("Bergen", shownCity(tab));
    }

    @Test
    void dialogsTakeTheQueryOfTheShownResult() throws Exception {
        CollectionView tab = openTab("orders");
        field(tab, "Query:").setText("{qty: {$gt: 5}}");
        tab.requery(50, 0);
        waitFor(() -> !tab.getQueryText().isEmpty());
        assertEquals("{qty: {$gt: 5}}", tab.getQueryText());
    }

    @Test
    void fieldAddedToAllDocumentsIsReported() throws Exception {
        connection.getDatabase("shop").getCollection("lids").insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
        CollectionView tab = openTab("lids");
        tab.requery(50, 0);
        waitFor(() -> tab.viewContainer.isLoaded() && tab.viewContainer.getDocument().size() == 2);
        String dialog = dialogOf(() -> {
            window.getMongoService().getDocsView().addField(connection, "shop", "lids", tab, tab.viewContainer.getDocument().getItem(0),
                    "{}", FieldType.STRING, "flag", "yes", DocumentScope.ALL_DOCUMENTS);
            try {
                waitFor(() -> tab.viewContainer.getDocument().getItem(0).getChild("flag") != null);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(dialog.contains("'flag' added to 2 documents."), dialog);
    }

    @Test
    void failedSaveToFileShowsTheCause() throws Exception {
        Method showFileError = DocsViewBase.class.getDeclaredMethod("showFileError", Shell.class, String.class, String.class, Throwable.class);
        showFileError.setAccessible(true);
        String dialog = dialogOf(() -> {
            try {
                showFileError.invoke(null, window.getShell(), "Export File", "Error writing to file",
                        new FileNotFoundException("/proc/x.bin (No such file or directory)"));
                while (Display.getDefault().readAndDispatch()) {
                    // the error shows once the queued dialog runs
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(dialog.contains("/proc/x.bin (No such file or directory)"), dialog);
    }

    @Test
    void addIndexShowsTheFirstCheckThatFailsAndStaysOpen() {
        IndexManagerTab manager = IndexManagerTab.create(window.getTabGroup().getFocusedControl(), connection, "shop", "orders", null);
        String[] message = new String[1];
        boolean[] open = new boolean[1];
        Display.getDefault().timerExec(100, () -> {
            for (Shell shell : Display.getDefault().getShells()) {
                if ("Add Index".equals(shell.getText())) {
                    List<Text> texts = new ArrayList<>();
                    collect(shell, Text.class, texts);
                    texts.get(0).setText("{ \"w\": \"txt\" }");
                    List<Button> buttons = new ArrayList<>();
                    collect(shell, Button.class, buttons);
                    Button ok = buttons.stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow();
                    message[0] = dialogOf(() -> ok.notifyListeners(SWT.Selection, new Event()));
                    open[0] = !shell.isDisposed();
                    shell.close();
                }
            }
        });
        manager.openNewIndexDialog();
        assertTrue(message[0].contains("Field \"w\" contains invalid index type."), message[0]);
        assertTrue(open[0]);
    }

    @Test
    void textIndexListsItsWeightedFieldsAsKeys() {
        // a text index as listIndexes returns it: the internal key pair, the fields in its weights
        Document index = new Document("v", 2).append("key", new Document("_fts", "text").append("_ftsx", 1))
                .append("name", "title_text").append("weights", new Document("title", 1));
        IndexModel model = IndexConfiguration.fromIndexDocument(index, -1).getModel();
        List<String> keys = model.getKeys().getChildren().stream().map(DocumentNode::getName).toList();
        assertEquals(List.of("title"), keys);
    }

    @Test
    void selectedRowsGoToTheSeveralDocumentsDelete() throws Exception {
        connection.getDatabase("shop").getCollection("bin").insertMany(List.of(new Document("_id", 1), new Document("_id", 2), new Document("_id", 3)));
        // a documents view of an edition that lets it write, as the collection tab's is
        DocsViewBase view = new BaseDocsView(window.getShell(), SWT.NONE, window.getMongoService(), null) { };
        view.viewContainer = new CollectionResultsPanel(view, KeyBuilder.DEFAULT, view, new JsonFormatter());
        view.viewContainer.initWithFormat(true, true, false, ViewType.TABLE_VIEW, ExportFormat.JSON_PURE_MULTILINE);
        view.setConnection(connection);
        view.databaseName = "shop";
        view.collectionName = "bin";
        DocumentList page = DocumentList.emptyList();
        connection.getDatabase("shop").getCollection("bin").find().forEach(d -> page.add(t3.utils.mongo.DocumentCodec.fromDocument(d)));
        view.viewContainer.setDocument(page);
        ((Table) view.viewContainer.getTableView().control).selectAll();
        // the Document menu's Delete then runs the several-documents delete, not the one of the first row
        assertFalse(view.currentSelectionState().canDeleteDocument());

        Menu menu = new Menu(window.getShell());
        Method fill = DocsViewBase.class.getDeclaredMethod("fillContextMenu", Menu.class, ContextMenuState.class);
        fill.setAccessible(true);
        fill.invoke(view, menu, view.getContextMenuState());
        Menu documentMenu = Arrays.stream(menu.getItems()).filter(i -> "Document".equals(i.getText())).findFirst().orElseThrow().getMenu();
        MenuItem delete = Arrays.stream(documentMenu.getItems()).filter(i -> "Delete Selected Documents...".equals(i.getText())).findFirst().orElseThrow();
        Display.getDefault().timerExec(100, () -> {
            for (Shell shell : Display.getDefault().getShells()) {
                if ("Delete Selected Documents".equals(shell.getText())) {
                    List<Button> buttons = new ArrayList<>();
                    collect(shell, Button.class, buttons);
                    buttons.stream().filter(b -> "&Delete Documents".equals(b.getText())).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        delete.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> connection.getDatabase("shop").getCollection("bin").countDocuments() == 0);
        assertEquals(0, connection.getDatabase("shop").getCollection("bin").countDocuments());
        view.dispose();
    }

    @Test
    void findBarSelectsEachValueFoundInTheTree() throws Exception {
        DocsViewBase view = new BaseDocsView(window.getShell(), SWT.NONE, window.getMongoService(), null) { };
        view.viewContainer = new CollectionResultsPanel(view, KeyBuilder.DEFAULT, view, new JsonFormatter());
        view.viewContainer.initWithFormat(true, true, false, ViewType.TREE_VIEW, ExportFormat.JSON_PURE_MULTILINE);
        DocumentList page = DocumentList.emptyList();
        page.add(t3.utils.mongo.DocumentCodec.fromDocument(new Document("_id", 1).append("ship", new Document("port", "Oslo"))));
        page.add(t3.utils.mongo.DocumentCodec.fromDocument(new Document("_id", 2).append("port", "Oslo fjord")));
        view.viewContainer.setDocument(page);
        // what Find Value does behind the edition's refusal of the tree view's search
        view.viewContainer.getActivePanel().setFindBarOpen(true, false);
        List<Text> find = new ArrayList<>();
        collect(view, Text.class, find);
        find.get(0).setText("oslo");
        Tree tree = view.viewContainer.getTreeView().getTree();
        waitFor(() -> tree.getSelectionCount() == 1);
        assertEquals("port : Oslo", tree.getSelection()[0].getText());
        find.get(0).notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("port : Oslo fjord", tree.getSelection()[0].getText());
        view.dispose();
    }

    @Test
    void findBarBringsTheRowFoundInTheTableIntoView() throws Exception {
        DocsViewBase view = new BaseDocsView(window.getShell(), SWT.NONE, window.getMongoService(), null) { };
        view.viewContainer = new CollectionResultsPanel(view, KeyBuilder.DEFAULT, view, new JsonFormatter());
        view.viewContainer.initWithFormat(true, true, false, ViewType.TABLE_VIEW, ExportFormat.JSON_PURE_MULTILINE);
        DocumentList page = DocumentList.emptyList();
        for (int i = 0; i < 60; i++) {
            Document document = new Document("_id", i);
            for (int field = 0; field < 12; field++) {
                document.append("leg" + field, "a leg of the voyage along the coast");
            }
            page.add(t3.utils.mongo.DocumentCodec.fromDocument(document.append("port", i == 50 ? "Oslo" : "Bergen")));
        }
        view.viewContainer.setDocument(page);
        window.getShell().open();
        view.setBounds(0, 0, 600, 300);
        view.viewContainer.setBounds(view.getClientArea());
        view.viewContainer.layout(true, true);
        // what Find Value does behind the edition's refusal of the table view's search
        view.viewContainer.getActivePanel().setFindBarOpen(true, false);
        List<Text> find = new ArrayList<>();
        collect(view.viewContainer.getTableView(), Text.class, find);
        find.get(0).setText("oslo");
        Table table = (Table) view.viewContainer.getTableView().control;
        BooleanSupplier shown = () -> {
            Rectangle cell = table.getItem(50).getBounds(13);
            Rectangle area = table.getClientArea();
            return cell.y >= 0 && cell.y + cell.height <= area.y + area.height && cell.x >= area.x && cell.x + cell.width <= area.x + area.width;
        };
        waitFor(shown);
        assertTrue(shown.getAsBoolean(), "row 50, port, at " + table.getItem(50).getBounds(13) + " in " + table.getClientArea());
        view.dispose();
    }

    @Test
    void gridFsTabShowsTheIdAsAValue() throws Exception {
        ObjectId id = GridFSBuckets.create(connection.getDatabase("shop"), "fs").uploadFromStream("a.txt", new ByteArrayInputStream(new byte[] {1}));
        t3.eldanex.gui.gridfs.CollectionEditor editor = window.openBucketTab("shop", "fs", connection);
        editor.createContents();
        editor.reload();
        List<Table> tables = new ArrayList<>();
        collect(editor, Table.class, tables);
        waitFor(() -> tables.get(0).getItemCount() == 1);
        assertEquals("ObjectId(\"" + id.toHexString() + "\")", tables.get(0).getItem(0).getText(3));
    }

    private static Object shownCity(CollectionView tab) {
        return tab.viewContainer.getDocument().getItem(0).getChild("ship").getChild("city").getValue();
    }

    @Test
    void followDialogListsDatabasesAndCollections() throws Exception {
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 5));
        FollowReferenceDialog dialog = new FollowReferenceDialog(window.getShell(), connection, "5", "shop", "customers");
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            List<Combo> combos = new ArrayList<>();
            collect(dialog.getShell(), Combo.class, combos);
            assertEquals("shop", combos.get(0).getText());
            waitFor(() -> combos.get(1).getItemCount() > 0);
            assertTrue(List.of(combos.get(0).getItems()).contains("shop"));
            assertTrue(List.of(combos.get(1).getItems()).contains("customers"));
            assertEquals("customers", combos.get(1).getText());
        } finally {
            dialog.close();
        }
    }

    @Test
    void aClosedTabLeavesTheTabBarWorking() {
        CollectionViewTab tab = window.openCollectionViewTab(connection, "shop", "customers");
        Composite tabBar = tab.getParent();
        tab.dispose();
        // a click on the tab bar: nothing of the closed tab answers it
        tabBar.notifyListeners(SWT.MouseDown, new Event());
    }

    private static <W extends Control> void collect(Composite parent, Class<W> type, List<W> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Composite composite) {
                collect(composite, type, found);
            }
        }
    }

    @Test
    void saveDialogSelectsItsFolderOnceTheTreeIsBuilt() throws Exception {
        Shell dialog = new Shell(window.getShell());
        try {
            FolderTreePanel folders = new FolderTreePanel(dialog, SavedQueriesTab.COLLECTION_TAB);
            // The tree's roots are built off the UI thread; a tree drawn before they were there has
            // no items when the dialog reveals its folder.
            List<Tree> trees = new ArrayList<>();
            collect(dialog, Tree.class, trees);
            trees.get(0).removeAll();
            folders.revealQuery(BookmarkManager.getRoot(), false);
            waitFor(() -> folders.getSingleSelection() != null);
            assertTrue(folders.getSingleSelection() instanceof LocalNode);
        } finally {
            dialog.dispose();
        }
    }

    @Test
    void exportOffersTheQueryOfTheShownResult() throws Exception {
        CollectionView tab = openTab("orders");
        field(tab, "Query:").setText("{qty: {$gt: 5}}");
        tab.requery(50, 0);
        waitFor(() -> !tab.getQueryText().isEmpty());
        // the export sources find their connection in the registry that the program registers at start-up
        ConnectionRegistry2.register(new ConnectionRegistry() {
            @Override
            public MongoConnectionInfo create(UUID parentId) {
                return null;
            }

            @Override
            public MongoConnectionInfo getConnection(UUID id) {
                return connection.getConnectionInfo();
            }
        });
        String dialog = dialogOf(() -> new PanelSelectionListener(tab).widgetSelected(null));
        assertTrue(dialog.contains("Find Query - db.getCollection(\"orders\").find({\"qty\": {\"$gt\": 5}}"), dialog);
    }

    @Test
    void dataTypeIconItemFlipsTheTreeIconSetting() {
        CollectionView tab = openTab("orders");
        tab.showTreeView(false);
        AppSettings settings = AppSettings.getInstance();
        boolean icons = settings.isShowTypeIconsTreeView();
        boolean embedded = settings.isExpandEmbeddedFieldsTableView();
        try {
            new ExpandEmbeddedFieldsSelectionListener(tab).widgetSelected(null);
            assertEquals(!icons, settings.isShowTypeIconsTreeView());
            assertEquals(embedded, settings.isExpandEmbeddedFieldsTableView());
        } finally {
            settings.setShowTypeIconsTreeView(icons);
            settings.setExpandEmbeddedFieldsTableView(embedded);
            settings.save();
        }
    }

    @Test
    void mapReduceStartsFromTheActiveTab() {
        openTab("orders");
        String dialog = dialogOf(() -> new ActiveTabMapReduceListener(window.findView(window.getShell())).widgetSelected(null));
        // the edition refuses the tab that the active tab's route opens; the tree's route asks for a selection
        assertTrue(dialog.contains("Map-reduce tab is not available"), dialog);
    }

    /** Runs the action, which opens a dialog, and returns the texts of that dialog, which is closed. */
    private static String dialogOf(Runnable action) {
        Display display = Display.getDefault();
        List<Shell> before = List.of(display.getShells());
        StringBuilder texts = new StringBuilder();
        long end = System.currentTimeMillis() + 5000;
        Runnable[] close = new Runnable[1];
        boolean[] done = new boolean[1];
        close[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (!before.contains(shell) && shell.isVisible()) {
                    texts(shell, texts);
                    shell.close();
                    return;
                }
            }
            // a dialog opens while the action runs: once it returned, the next test's dialogs are left alone
            if (System.currentTimeMillis() < end && !done[0]) {
                display.timerExec(20, close[0]);
            }
        };
        display.timerExec(20, close[0]);
        action.run();
        done[0] = true;
        return texts.toString();
    }

    private static void texts(Composite parent, StringBuilder texts) {
        for (Control child : parent.getChildren()) {
            texts.append(child instanceof Label l ? l.getText() : child instanceof Button b ? b.getText() : "").append('\n');
            if (child instanceof Composite composite) {
                texts(composite, texts);
            }
        }
    }
}
