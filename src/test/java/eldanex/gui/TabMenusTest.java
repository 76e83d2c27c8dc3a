package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.mongodb.app.AppController;
import t3.compare2.ComparisonTab;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.tabs2.CollectionStatsTab;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.state.StateStore;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The main window's View menu follows the active tab: its Tree, Table and JSON View items are on
 * for a collection tab and off for a compare tab, after a click on a tab, after Next and Previous
 * Tab, and after a move to the other pane of a split window; they switch a collection tab after a
 * click on its header. File > Open IntelliShell stays on for a compare tab. Edit stays open for
 * Preferences, and keys typed in a dialog stay there. A document selected in a collection tab's
 * results turns the Document menu on, and View > Refresh View reads a collection tab again. A
 * statistics tab takes no documents: Paste Document(s) is off there; once read, its Last page
 * button is on and shows the last collections, also where they fill whole pages. The main window
 * keeps its own menu bar, with File > Connect... on, after a split. While a collection tab's results tabs
 * have the focus, Next Tab moves them rather than the tab. Updating the menus for an Index Manager
 * or aggregation tab leaves the focus where it is, and the Run pipeline key runs the active
 * aggregation tab's pipeline, also after a collection tab. The Collection menu opens on a collection
 * tab in an edition without the visual query builder.
 */
class TabMenusTest {

    private static MongoServer server;
    private static Connection2 connection;
    private static TabOpener window;
    private static Editor editor;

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
        editor = window.getTabGroup();
    }

    @AfterAll
    static void closeWindow() throws Exception {
        connection.close();
        server.shutdownNow();
    }

    @AfterEach
    void closeTabs() {
        editor.getTabs().forEach(ComboField::dispose);
    }

    private static ComboField collectionTab(FocusableControl pane) {
        ComboField item = editor.addTab(pane);
        CollectionView.create(pane, window, connection, item, "shop", "orders");
        return item;
    }

    private static ComboField compareTab(FocusableControl pane) {
        ComboField item = editor.addTab(pane);
        item.setControl(ComparisonTab.open(pane, item, null, (MongoConnectionInfo) null, window.createCallbacks(), null));
        return item;
    }

    private static boolean viewModesOn() {
        return window.findView(window.getShell()).tableViewItem.getEnabled();
    }

    @Test
    void clickOnATabSetsTheViewModes() {
        FocusableControl pane = editor.getFocusedControl();
        ComboField compare = compareTab(pane);
        ComboField collection = collectionTab(pane);
        editor.showTab(compare);
        assertFalse(viewModesOn());
        editor.showTab(collection);
        assertTrue(viewModesOn());
    }

    @Test
    void openIntelliShellStaysOnOnACompareTab() {
        editor.showTab(compareTab(editor.getFocusedControl()));
        MenuItem open = Arrays.stream(window.getShell().getMenuBar().getItem(0).getMenu().getItems())
                .filter(item -> item.getText().startsWith("Open Inte&lliShell")).findFirst().orElseThrow();
        assertTrue(open.getEnabled());
    }

    @Test
    void nextAndPreviousTabBringTheMenusAlong() {
        FocusableControl pane = editor.getFocusedControl();
        ComboField compare = compareTab(pane);
        collectionTab(pane);
        editor.showTab(compare);
        MainMenuBuilder menus = window.findView(window.getShell());
        menus.nextTabItem.notifyListeners(SWT.Selection, new Event());
        assertTrue(viewModesOn());
        menus.previousTabItem.notifyListeners(SWT.Selection, new Event());
        assertFalse(viewModesOn());
    }

    @Test
    void nextTabLeavesACollectionTabWhoseResultsHaveTheFocus() {
        FocusableControl pane = editor.getFocusedControl();
        compareTab(pane);
        ComboField collection = collectionTab(pane);
        editor.showTab(collection);
        CollectionView view = (CollectionView) collection.getControl();
        // what the display sends when the focus enters the results tabs
        view.resultsTabFolder.notifyListeners(SWT.Activate, new Event());
        int results = view.resultsTabFolder.getSelectionIndex();
        window.findView(window.getShell()).nextTabItem.notifyListeners(SWT.Selection, new Event());
        assertEquals(collection, pane.getSelection());
        assertEquals(results + 1, view.resultsTabFolder.getSelectionIndex());
    }

    @Test
    void moveToTheOtherPaneBringsTheMenusAlong() {
        FocusableControl top = editor.getFocusedControl();
        FocusableControl bottom = editor.createFocusable();
        try {
            editor.showTab(collectionTab(top));
            editor.showTab(compareTab(bottom));
            assertFalse(viewModesOn());
            // what the display sends when the focus enters the top pane
            top.notifyListeners(SWT.Activate, new Event());
            assertTrue(viewModesOn());
        } finally {
            bottom.dispose();
        }
    }

    @Test
    void connectStaysOnAfterASplit() {
        MainMenuBuilder menus = window.findView(window.getShell());
        menus.splitHorizontalItem.notifyListeners(SWT.Selection, new Event());
        FocusableControl added = editor.getFolders().get(editor.getFolders().size() - 1);
        try {
            MenuItem connect = window.getShell().getMenuBar().getItem(0).getMenu().getItem(0);
            assertTrue(connect.getText().startsWith("Co&nnect..."));
            assertTrue(connect.getEnabled());
        } finally {
            added.dispose();
        }
    }

    @Test
    void viewItemsSwitchACollectionTabAfterAClickOnItsHeader() {
        ComboField collection = collectionTab(editor.getFocusedControl());
        editor.showTab(collection);
        MainMenuBuilder menus = window.findView(window.getShell());
        menus.jsonViewItem.notifyListeners(SWT.Selection, new Event());
        assertTrue(((CollectionView) collection.getControl()).isJsonViewActive());
        menus.jsonViewItem.getParent().notifyListeners(SWT.Show, new Event());
        assertTrue(menus.jsonViewItem.getSelection());
    }

    @Test
    void preferencesStayReachableAfterAConnectionIsSelected() {
        window.onConnectionSelected(window.getShell());
        MenuItem edit = window.getShell().getMenuBar().getItem(1);
        assertEquals("&Edit", edit.getText());
        assertTrue(edit.getEnabled());
    }

    @Test
    void menusForAnIndexManagerOrAggregationTabLeaveTheFocus() {
        FocusableControl pane = editor.getFocusedControl();
        ComboField indexes = editor.addTab(pane);
        indexes.setControl(IndexManagerTab.create(pane, connection, "shop", "orders", ""));
        ComboField aggregation = editor.addTab(pane);
        AggregationComposite.create(pane, SWT.NONE, false, connection, "shop", "orders", true, window, aggregation, false);
        Text elsewhere = new Text(window.getShell(), SWT.NONE);
        window.getShell().open();
        try {
            for (ComboField tab : new ComboField[] {indexes, aggregation}) {
                editor.showTab(tab);
                window.getShell().forceActive();
                elsewhere.setFocus();
                // what a selection in the connection tree does
                window.updateMenusFor(editor);
                assertTrue(elsewhere.isFocusControl(), tab.getText());
            }
        } finally {
            elsewhere.dispose();
        }
    }

    @Test
    void runPipelineKeyRunsTheActiveAggregationTab() throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", "piped"));
        FocusableControl pane = editor.getFocusedControl();
        // shown after a collection tab, whose Refresh View has the same key
        editor.showTab(collectionTab(pane));
        window.updateMenusFor(editor);
        ComboField item = editor.addTab(pane);
        AggregationComposite aggregation = AggregationComposite.create(pane, SWT.NONE, false, connection, "shop", "orders", true, window, item, false);
        editor.showTab(item);
        window.updateMenusFor(editor);
        window.getShell().open();
        window.getShell().forceActive();
        // the main window active, so its menu bar's keys are tried first, as in the program
        window.getShell().notifyListeners(SWT.Activate, new Event());
        Event f5 = new Event();
        f5.keyCode = SWT.F5;
        // F5 with the focus in the stage list, as a user presses it there
        aggregation.setFocus();
        Display.getDefault().getFocusControl().notifyListeners(SWT.KeyDown, f5);
        long end = System.currentTimeMillis() + 5000;
        while (aggregation.getActiveDocsView().viewContainer.getDocument() == null && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertTrue(aggregation.getActiveDocsView().viewContainer.getDocument() != null, "the pipeline did not run");
    }

    @Test
    void keysTypedInADialogStayInTheDialog() {
        ComboField collection = collectionTab(editor.getFocusedControl());
        editor.showTab(collection);
        Shell dialog = new Shell(window.getShell());
        Text search = new Text(dialog, SWT.NONE);
        Event ctrlW = new Event();
        ctrlW.keyCode = 'w';
        ctrlW.stateMask = SWT.MOD1;
        try {
            window.getShell().notifyListeners(SWT.Activate, new Event());
            window.getShell().notifyListeners(SWT.Deactivate, new Event());
            ctrlW.doit = true;
            search.notifyListeners(SWT.KeyDown, ctrlW);
            assertFalse(collection.isDisposed());
            window.getShell().notifyListeners(SWT.Activate, new Event());
            ctrlW.doit = true;
            search.notifyListeners(SWT.KeyDown, ctrlW);
            assertTrue(collection.isDisposed());
        } finally {
            dialog.dispose();
        }
    }

    @Test
    void selectingADocumentTurnsTheDocumentMenuOn() throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
        ComboField item = collectionTab(editor.getFocusedControl());
        editor.showTab(item);
        CollectionView tab = (CollectionView) item.getControl();
        tab.requery(50, 0);
        long end = System.currentTimeMillis() + 5000;
        while (!(tab.viewContainer.isLoaded() && tab.viewContainer.getDocument().size() == 1) && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        window.onConnectionSelected(window.getShell());
        MenuItem document = window.getShell().getMenuBar().getItem(5);
        assertEquals("Docu&ment", document.getText());
        assertFalse(document.getEnabled());
        Table table = (Table) tab.viewContainer.getTableView().control;
        table.setSelection(0);
        Event click = new Event();
        click.item = table.getItem(0);
        table.notifyListeners(SWT.Selection, click);
        assertTrue(document.getEnabled());
    }

    @Test
    void pasteIsOffOnAStatisticsTab() {
        FocusableControl pane = editor.getFocusedControl();
        ComboField item = editor.addTab(pane);
        item.setControl(CollectionStatsTab.create(pane, window, connection));
        editor.showTab(item);
        MenuItem edit = window.getShell().getMenuBar().getItem(1);
        edit.getMenu().notifyListeners(SWT.Show, new Event());
        assertTrue(edit.getMenu().getItem(5).getText().startsWith("&Paste Document(s)"));
        assertFalse(edit.getMenu().getItem(5).getEnabled());
    }

    @Test
    void lastPageOfStatisticsShowsTheLastCollections() throws Exception {
        for (int i = 0; i < 4; i++) {
            connection.getDatabase("stats").getCollection("c" + i).insertOne(new Document("_id", i));
        }
        FocusableControl pane = editor.getFocusedControl();
        ComboField item = editor.addTab(pane);
        CollectionStatsTab tab = CollectionStatsTab.create(pane, window, connection);
        item.setControl(tab);
        editor.showTab(item);
        tab.setDatabaseName("stats");
        tab.pageSize = 2;
        tab.refresh();
        Field field = CollectionStatsTab.class.getDeclaredField("lastPageButton");
        field.setAccessible(true);
        ToolItem lastPage = (ToolItem) field.get(tab);
        long end = System.currentTimeMillis() + 5000;
        while (!lastPage.getEnabled() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertTrue(lastPage.getEnabled());
        List<Object> first = tab.getCurrentDocuments().getDocuments().stream().map(d -> d.getChildValue("ns")).toList();
        lastPage.notifyListeners(SWT.Selection, new Event());
        List<Object> shown = tab.getCurrentDocuments().getDocuments().stream().map(d -> d.getChildValue("ns")).toList();
        assertEquals(2, shown.size());
        assertFalse(shown.stream().anyMatch(first::contains), shown + " after " + first);
    }

    @Test
    void refreshViewReadsACollectionTabAgain() throws Exception {
        ComboField item = collectionTab(editor.getFocusedControl());
        CollectionView tab = (CollectionView) item.getControl();
        long before = connection.getDatabase("shop").getCollection("orders").countDocuments();
        tab.requery(50, 0);
        loaded(tab, before);
        editor.showTab(item);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", "outside"));
        MenuItem refresh = window.findView(window.getShell()).refreshViewItem;
        assertTrue(refresh.getEnabled());
        refresh.notifyListeners(SWT.Selection, new Event());
        assertTrue(loaded(tab, before + 1));
    }

    @Test
    void collectionMenuOpensWithoutTheQueryBuilder() {
        editor.showTab(collectionTab(editor.getFocusedControl()));
        MenuItem collection = Arrays.stream(window.getShell().getMenuBar().getItems())
                .filter(item -> item.getText().equals("Co&llection")).findFirst().orElseThrow();
        assertDoesNotThrow(() -> collection.getMenu().notifyListeners(SWT.Show, new Event()));
    }

    /** Whether the tab shows the given number of documents within five seconds. */
    private static boolean loaded(CollectionView tab, long count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!(tab.viewContainer.isLoaded() && tab.viewContainer.getDocument().size() == count) && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return tab.viewContainer.getDocument().size() == count;
    }
}
