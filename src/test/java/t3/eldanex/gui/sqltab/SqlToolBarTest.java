package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.state.StateStore;
import t3.utils.telemetry.Telemetry;
import t3.utils.telemetry.TelemetryEvent;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The SQL tab's tool bar, as the main window opens the tab behind the SQL Query gate: a press on
 * Run statement leaves the Save drop-down's menu closed, the Save drop-down, added after the
 * Load item, gets its room in the tool bar, and choosing the Explain and Query Code result tabs
 * explains the statement and logs the opened tab. The editor's menu starts with Run SQL Query and
 * Explain SQL Query each time it opens.
 */
class SqlToolBarTest {

    private static MongoServer server;
    private static Connection2 connection;
    private static SqlTab tab;

    @BeforeAll
    static void connect() throws Exception {
        server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null);
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        new AppController(TabOpener.getCurrent());
        // the main window is up, with its start-up work done, before a tab opens
        while (Display.getDefault().readAndDispatch()) {
            // runs what the window's start left for the display
        }
        tab = open();
    }

    @AfterAll
    static void disconnect() {
        tab.getItem().close(true);
        connection.close();
        server.shutdownNow();
    }

    /** The tab as TabOpener.openCollectionView builds it once the SQL Query gate allows. */
    private static SqlTab open() {
        FocusableControl pane = TabOpener.getCurrent().getTabGroup().getFocusedControl();
        ComboField item = pane.getEditor().createItem(pane);
        SqlTab tab = SqlTab.create(pane, 0, connection, "shop", "orders", TabOpener.getCurrent(), item);
        pane.getEditor().showTab(item);
        return tab;
    }

    @Test
    void pressOnRunStatementLeavesTheSaveMenuClosed() {
        Rectangle run = tab.toolBar.getItem(0).getBounds();
        Event press = new Event();
        press.button = 1;
        press.x = run.x + run.width / 2;
        press.y = run.y + run.height / 2;
        tab.toolBar.notifyListeners(SWT.MouseDown, press);
        DropdownMenuListener save = Arrays.stream(tab.saveButton.getListeners(SWT.Selection))
                .map(listener -> ((TypedListener) listener).getEventListener())
                .filter(DropdownMenuListener.class::isInstance).map(DropdownMenuListener.class::cast).findFirst().orElseThrow();
        boolean shown = save.menu.getVisible();
        save.menu.setVisible(false);
        assertFalse(shown);
    }

    @Test
    void saveDropDownHasItsRoomInTheToolBar() {
        while (Display.getDefault().readAndDispatch()) {
            // runs the layout that the Load item asked for
        }
        Rectangle save = tab.saveButton.getBounds();
        assertTrue(save.x + save.width <= tab.toolBar.getSize().x, save + " in " + tab.toolBar.getSize());
    }

    /** Choosing Explain runs the explain (here the Visual Explain gate refuses), but not again in explain mode. */
    @Test
    void explainResultTabExplainsOnceOutsideExplainMode() {
        List<String> refusals = new ArrayList<>();
        tab.explainMode = false;
        choose(tab.explainPanel, refusals);
        tab.explainMode = true;
        choose(tab.explainPanel, refusals);
        assertEquals(List.of("Visual Explain"), refusals);
    }

    @Test
    void queryCodeResultTabIsLogged() {
        List<TelemetryEvent> events = new ArrayList<>();
        Telemetry.INSTANCE.addListener((event, details) -> events.add(event));
        choose(tab.queryCodePanel, new ArrayList<>());
        assertTrue(events.contains(TelemetryEvent.OPEN_QUERY_CODE_SUBTAB), events.toString());
    }

    @Test
    void runItemsTopTheEditorMenuAtEachOpening() {
        Menu menu = sqlEditor(tab).getContextMenu();
        menu.notifyListeners(SWT.Show, new Event());
        menu.notifyListeners(SWT.Show, new Event());
        assertEquals(List.of("Run SQL Query", "Explain SQL Query"),
                Arrays.stream(menu.getItems()).limit(2).map(MenuItem::getText).toList());
    }

    /** The tab's SQL editor, which carries the widget key "sqlEditor". */
    private static ScriptEditor sqlEditor(Composite parent) {
        for (Control child : parent.getChildren()) {
            ScriptEditor found = "sqlEditor".equals(child.getData("org.eclipse.swtbot.widget.key")) ? (ScriptEditor) child
                    : child instanceof Composite composite ? sqlEditor(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Selects the result tab of the control as a click does, closing (and naming) any dialog it opens. */
    private static void choose(Control control, List<String> dialogs) {
        CTabItem item = Arrays.stream(tab.resultTabs.getItems()).filter(i -> i.getControl() == control).findFirst().orElseThrow();
        Display.getDefault().asyncExec(() -> {
            for (Shell dialog : Display.getDefault().getShells()) {
                if (dialog.getData() instanceof Dialog) {
                    dialogs.add(dialog.getText());
                    dialog.close();
                }
            }
        });
        tab.resultTabs.setSelection(item);
        Event selection = new Event();
        selection.item = item;
        tab.resultTabs.notifyListeners(SWT.Selection, selection);
        while (Display.getDefault().readAndDispatch()) {
            // runs the dialog check when no dialog opened
        }
    }
}
