package app.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.AbstractConnectionTree;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.ConnectionTreeView;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.SqlConnectionHandler;
import app.utils.gui.PlaceholderTextField;
import eldanex.gui.TabOpener;
import t3.items.ItemKind;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.state.StateStore;
import t3.veltavio.connection.SqlConnectionItem;

/**
 * The connection manager's tree shows a saved connection at once, also in a folder it has not
 * opened yet, keeps its root open after a connection is dragged into a folder, keeps the
 * connections of a folder that the filter matches by name, and asks before a dropped SQL connection
 * replaces its namesake.
 */
class ManagerTreeTest {

    private final List<MongoConnectionInfo> added = new ArrayList<>();

    /** The tree takes the main window; one is built per test run and stays, as in the program. */
    @BeforeAll
    static void openMainWindow() {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
    }

    @Test
    void savedConnectionIsShownInItsFolder() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            ConnectionTreeView view = load(shell);
            MongoConnectionInfo folder = add(folder("Saved into 91"));
            MongoConnectionInfo saved = add(connection("Saved 91", folder.getId()));
            settle();

            // as the manager selects a connection that its dialog saved
            view.select(Set.of(saved.getId()));
            settle();

            IStructuredSelection selection = view.getViewer().getStructuredSelection();
            assertEquals(List.of(saved.getId().toString()), selection.toList().stream().map(n -> ((QueryKeys) n).getId()).toList());
            assertTrue(view.getTree().getSelection()[0].getParentItem().getExpanded());
        } finally {
            shell.dispose();
            ConnectionManager.getInstance().removeItems(added);
        }
    }

    @Test
    void rootStaysOpenAfterADrag() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            ConnectionTreeView view = load(shell);
            MongoConnectionInfo folder = add(folder("Drop into 91"));
            MongoConnectionInfo dragged = add(connection("Dragged 91", ConnectionTreeManager.getLocalUuid()));
            settle();
            TreeViewer viewer = view.getViewer();
            Object root = view.getConnectionSet().getRootNodes().get(0);
            viewer.setExpandedState(root, true);
            Object target = node(view, folder.getId());
            viewer.setSelection(new StructuredSelection(node(view, dragged.getId())));

            TreeViewHost host = new TreeViewHost(viewer);
            TreeDropHandler drop = new TreeDropHandler(host, viewer);
            set(drop, "dropTarget", target);
            set(drop, "dropLocation", DropTarget.ON);
            drop.validateDrop(target, DND.DROP_MOVE, null);
            assertTrue(drop.performDrop(host.prefix + "_" + dragged.getId()));
            settle();

            assertEquals(folder.getId(), ConnectionManager.getInstance().getItem(dragged.getId()).getParentId());
            assertTrue(viewer.getExpandedState(root));
            assertTrue(view.getTree().getItem(0).getItemCount() > 0);
        } finally {
            shell.dispose();
            ConnectionManager.getInstance().removeItems(added);
        }
    }

    @Test
    void replacingSqlConnectionAsksFirst() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        SqlConnectionItem folder = sqlItem("Sql folder 171", ConnectionTreeManager.getLocalUuid());
        folder.setGroup(true);
        SqlConnectionItem existing = sqlItem("Sql 171", folder.getId());
        SqlConnectionItem dragged = sqlItem("Sql 171", ConnectionTreeManager.getLocalUuid());
        try {
            SqlConnectionHandler.getInstance().addItems(-1, List.of(folder, existing, dragged));
            ConnectionTreeView view = new ConnectionTreeView(shell, ItemKind.SQL_CONNECTION) { };
            view.getLoadFuture().get();
            settle();
            TreeViewer viewer = view.getViewer();
            Object target = node(view, folder.getId());
            viewer.setSelection(new StructuredSelection(node(view, dragged.getId())));

            TreeViewHost host = new TreeViewHost(viewer);
            TreeDropHandler drop = new TreeDropHandler(host, viewer);
            set(drop, "dropTarget", target);
            set(drop, "dropLocation", DropTarget.ON);
            drop.validateDrop(target, DND.DROP_MOVE, null);
            // the user picks Replace for the namesake in the folder, then cancels the replacement
            answer("Item Already Exists", "Replace");
            answer("Replace Connections", "Cancel");
            drop.performDrop(host.prefix + "_" + dragged.getId());
            settle();

            assertNotNull(SqlConnectionHandler.getInstance().findRecord(existing.getId()));
        } finally {
            shell.dispose();
            SqlConnectionHandler.getInstance().removeItems(List.of(folder, dragged));
        }
    }

    @Test
    void filterByFolderNameKeepsItsConnections() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            ConnectionTreeView view = load(shell);
            MongoConnectionInfo folder = add(folder("Filtered 169"));
            add(connection("Alpha 169", folder.getId()));
            settle();

            // as the user types the folder's name into the filter field
            Field filterField = AbstractConnectionTree.class.getDeclaredField("filterField");
            filterField.setAccessible(true);
            ((PlaceholderTextField) filterField.get(view)).setText("filtered 169");
            settle();
            Object folderNode = node(view, folder.getId());
            view.getViewer().setExpandedState(folderNode, true);
            settle();

            TreeItem folderItem = (TreeItem) view.getViewer().testFindItem(folderNode);
            assertEquals(List.of("Alpha 169"), Arrays.stream(folderItem.getItems()).map(TreeItem::getText).toList());
        } finally {
            shell.dispose();
            ConnectionManager.getInstance().removeItems(added);
        }
    }

    private static ConnectionTreeView load(Shell shell) throws Exception {
        ConnectionTreeView view = new ConnectionTreeView(shell);
        view.setSelectionListener(selected -> { });
        view.getLoadFuture().get();
        settle();
        return view;
    }

    private MongoConnectionInfo add(MongoConnectionInfo item) {
        ConnectionManager.getInstance().addItem(-1, item);
        added.add(0, item);
        return item;
    }

    private static Object node(ConnectionTreeView view, UUID id) {
        return ((List<?>) new ArrayList<>(view.getConnectionSet().collectAllChildren())).stream()
                .filter(n -> ((QueryKeys) n).getId().equals(id.toString())).findFirst().orElseThrow();
    }

    private static MongoConnectionInfo folder(String name) {
        MongoConnectionInfo folder = new MongoConnectionInfo();
        folder.setName(name);
        folder.setGroup(true);
        folder.setParentId(ConnectionTreeManager.getLocalUuid());
        return folder;
    }

    private static MongoConnectionInfo connection(String name, UUID parent) throws Exception {
        MongoConnectionInfo connection = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        connection.setName(name);
        connection.setParentId(parent);
        return connection;
    }

    private static SqlConnectionItem sqlItem(String name, UUID parent) {
        SqlConnectionItem item = new SqlConnectionItem();
        item.setName(name);
        item.setParentId(parent);
        return item;
    }

    /** Presses the button of this text in the dialog of this title once it opens. */
    private static void answer(String title, String button) {
        Display display = Display.getDefault();
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (dialog.isVisible() && title.equals(dialog.getText())) {
                        press(dialog, button);
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    private static boolean press(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button b && b.getText().equals(text)) {
                b.notifyListeners(SWT.Selection, new Event());
                return true;
            }
            if (child instanceof Composite c && press(c, text)) {
                return true;
            }
        }
        return false;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = TreeDropHandler.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void settle() throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
