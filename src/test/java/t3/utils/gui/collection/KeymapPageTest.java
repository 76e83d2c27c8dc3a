package t3.utils.gui.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.utils.actions.CommandId;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.keymap.KeyStrokeUtils;
import t3.utils.state.StateStore;

/**
 * Preferences > Keymap: a shortcut saved on the page reaches the main window's menu item at once,
 * in its label and as its accelerator; the keys that a closed menu cleared stay cleared; an open
 * IntelliShell tab's Run item shows the new key in its tooltip.
 */
class KeymapPageTest {

    @Test
    void savedShortcutReachesTheBuiltMenu() throws Exception {
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        MenuItem connect = TabOpener.getCurrent().getShell().getMenuBar().getItem(0).getMenu().getItem(0);
        Shell preferences = new Shell(Display.getDefault());
        KeymapPage page = new KeymapPage(preferences);
        KeyStrokeUtils ctrlAltJ = KeyStrokeUtils.of(SWT.MOD1 | SWT.MOD3 | 'J');
        try {
            page.keymap.clearKeyStrokes(CommandId.MAIN_MENU_FILE_CONNECT);
            page.keymap.addKeyStroke(CommandId.MAIN_MENU_FILE_CONNECT, ctrlAltJ);
            page.save();
            assertEquals(ctrlAltJ.toAccelerator(), connect.getAccelerator());
            assertTrue(connect.getText().endsWith("\tCtrl+Alt+J"), connect.getText());
        } finally {
            page.keymap.resetToDefaults();
            page.save();
            preferences.dispose();
        }
    }

    @Test
    void savedKeymapLeavesAClosedMenusKeysCleared() throws Exception {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        Menu edit = TabOpener.getCurrent().getShell().getMenuBar().getItem(1).getMenu();
        // the Edit menu opened and closed: it binds its items' keys, Ctrl+C and Ctrl+V among them, then clears them
        edit.notifyListeners(SWT.Show, new Event());
        edit.notifyListeners(SWT.Hide, new Event());
        Shell preferences = new Shell(Display.getDefault());
        try {
            new KeymapPage(preferences).save();
            assertEquals(List.of(), Arrays.stream(edit.getItems()).filter(item -> item.getAccelerator() != 0).map(MenuItem::getText).toList());
        } finally {
            preferences.dispose();
        }
    }

    @Test
    void savedShortcutReachesAnOpenIntelliShellsRunItem() throws Exception {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        MongoServer server = new MongoServer(new MemoryBackend());
        Shell window = new Shell(Display.getDefault());
        KeymapPage page = new KeymapPage(window);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + server.bind().getPort()).getKey(), null, null)) {
            ScriptEditor tab = ScriptEditor.create(window, null, connection, "test", null, null, null, null, false);
            ToolItem run = ((ToolBar) tab.getToolBarHost().getChildren()[0]).getItem(0);
            page.keymap.clearKeyStrokes(CommandId.INTELLISHELL_RUN_SCRIPT);
            page.keymap.addKeyStroke(CommandId.INTELLISHELL_RUN_SCRIPT, KeyStrokeUtils.of(SWT.F9));
            page.save();
            assertEquals("Run the entire script (F9); right-click the tool bar for the other runs", run.getToolTipText());
        } finally {
            page.keymap.resetToDefaults();
            page.save();
            window.dispose();
            server.shutdownNow();
        }
    }
}
