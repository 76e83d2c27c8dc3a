package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.uuid.AppSettings;
import eldanex.gui.TabOpener;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.crypto.KeyStoreType;
import t3.utils.crypto.storage.SecureStorage;
import t3.utils.state.StateStore;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.connection.SqlConnectionPanel;

/**
 * The connection managers (job 8, job 52): a new connection made with nothing selected can be saved
 * once it has a name, Save refuses a name that another connection of the folder has, and New
 * folder in the SQL connection manager makes the folder; its Export and To URI open their dialogs,
 * and Edit of a folder renames it. Reset of the key store whose master password is not given clears the stored
 * passwords (job 64).
 */
class ConnectionSettingsTest {

    @BeforeAll
    static void openMainWindow() throws Exception {
        // the managers' trees belong to the main window, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
    }

    @Test
    void newConnectionWithNothingSelectedCanBeSaved() throws Exception {
        Shell window = new Shell(Display.getDefault());
        List<Boolean> saveEnabled = new ArrayList<>();
        try {
            // File > Connect... opens the manager's window, nothing selected in it
            ConnectionManager.getInstance().initPanel(window, ConnectionKind.OTHER);
            ConnectionManagerDialog manager = ConnectionManager.getInstance().getChildPanel();
            manager.setBlockOnOpen(false);
            manager.open();
            // the URI dialog, then the connection dialog, where a name is typed
            answer(shell -> shell.getText().equals("New Connection") && find(shell, Button.class, "&Save") == null, shell -> press(shell, "OK"));
            answer(shell -> find(shell, Button.class, "&Save") != null, shell -> {
                find(shell, Text.class, "").setText("Fresh 142");
                saveEnabled.add(find(shell, Button.class, "&Save").isEnabled());
                press(shell, "Cancel");
            });
            find(manager.getShell(), ToolItem.class, "NEW_CONNECTION_BUTTON").notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of(true), saveEnabled);
        } finally {
            ConnectionManager.getInstance().disposePanel();
            window.dispose();
        }
    }

    @Test
    void saveRefusesANameTakenInTheFolder() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        MongoConnectionInfo existing = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        existing.setName("Quay 142");
        existing.setParentId(ConnectionTreeManager.getLocalUuid());
        manager.addItem(-1, existing);
        Shell window = new Shell(Display.getDefault());
        List<String> told = new ArrayList<>();
        try {
            MongoConnectionInfo added = new MongoConnectionInfo();
            added.setParentId(ConnectionTreeManager.getLocalUuid());
            ConnectionDialog dialog = open(window, added);
            find(dialog.getShell(), Text.class, "").setText("Quay 142");
            answer(shell -> shell.getText().equals("Duplicate Connection"), shell -> {
                told.add(shell.getText());
                press(shell, "OK");
            });
            press(dialog.getShell(), "&Save");

            assertEquals(List.of("Duplicate Connection"), told);
            assertFalse(dialog.getShell().isDisposed());
            // the connection itself keeps its name
            ConnectionDialog edit = open(window, existing);
            press(edit.getShell(), "&Save");
            assertTrue(edit.getShell() == null);
        } finally {
            window.dispose();
            manager.removeItems(new ArrayList<>(List.of(existing)));
        }
    }

    @Test
    void sqlManagerMakesANewFolder() throws Exception {
        SqlConnectionHandler handler = SqlConnectionHandler.getInstance();
        Shell window = new Shell(Display.getDefault());
        try {
            SqlConnectionPanel panel = new SqlConnectionPanel(window, handler);
            panel.setBlockOnOpen(false);
            panel.open();
            answer(shell -> shell.getText().equals("Add Connection Folder"), shell -> {
                find(shell, Text.class, "").setText("Reports 142");
                press(shell, "OK");
            });
            find(panel.getShell(), ToolItem.class, "NEW_CONNECTION_GROUP_BUTTON").notifyListeners(SWT.Selection, new Event());

            assertTrue(handler.getFolderNames().contains("Reports 142"));
        } finally {
            window.dispose();
            handler.removeItems(new ArrayList<>(handler.getAllConnections().stream()
                    .filter(c -> c.getName().equals("Reports 142")).toList()));
        }
    }

    @Test
    void sqlManagerExportsAndShowsItsItems() throws Exception {
        SqlConnectionHandler handler = SqlConnectionHandler.getInstance();
        CollectionNames folder = handler.createFolder("Depot 148", ConnectionTreeManager.getLocalUuid());
        SqlConnectionItem crates = new SqlConnectionItem();
        crates.setName("Crates 148");
        crates.setParentId(folder.getId());
        handler.addItem(-1, crates);
        Shell window = new Shell(Display.getDefault());
        List<String> opened = new ArrayList<>();
        try {
            SqlConnectionPanel panel = new SqlConnectionPanel(window, handler);
            panel.setBlockOnOpen(false);
            panel.open();
            panel.selectItems(List.of(crates));
            while (Display.getDefault().readAndDispatch()) {
            }
            // Export, To URI, and Edit on the folder, each closed once it shows
            answer(shell -> shell.getText().equals("Export Connections"), shell -> { opened.add(shell.getText()); press(shell, "Cancel"); });
            panel.openExportDialog();
            answer(shell -> shell.getText().equals("Export URI"), shell -> { opened.add(shell.getText()); press(shell, "&Close"); });
            panel.openUriExport();
            // Edit on the folder asks for its new name
            panel.selectItems(List.of(folder));
            while (Display.getDefault().readAndDispatch()) {
            }
            answer(shell -> shell.getText().contains("Folder"), shell -> {
                opened.add(shell.getText());
                Text name = find(shell, Text.class, "Depot 148");
                if (name != null) {
                    name.setText("Yard 155");
                }
                press(shell, "OK");
            });
            find(panel.getShell(), ToolItem.class, "&Edit").notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of("Export Connections", "Export URI", "Edit Connection Folder"), opened);
            assertTrue(handler.getFolderNames().contains("Yard 155"));
        } finally {
            window.dispose();
            handler.removeItems(new ArrayList<>(List.of(folder)));
        }
    }

    @Test
    void keyStoreResetClearsTheStoredPasswords() throws Exception {
        // passwords stored under the default key store, before a master password protected it
        KeyStoreManager unopened = KeyStoreManager.getInstance();
        KeyStoreManager.activateNewKeyStore();
        MongoConnectionInfo connection = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        connection.setName("Reset 142");
        connection.setParentId(ConnectionTreeManager.getLocalUuid());
        connection.setPassword("s3cret".toCharArray(), true);
        connection.setSshPassword("tunnel".toCharArray(), true);
        ConnectionCredentialStore.INSTANCE.setPassword(connection.getKey(), connection.getSavedPassword());
        ConnectionCredentialStore.INSTANCE.setSSHPassword(connection.getKey(), connection.getSshOptions().getPassword());
        ConnectionManager.getInstance().addItem(-1, connection);
        KeyStoreManager.create("master".toCharArray());
        AppSettings.getInstance().setKeyStore(KeyStoreType.PrivateKeyStore);
        KeyStoreManager.setInstance(unopened);
        Shell window = new Shell(Display.getDefault());
        try {
            answer(shell -> shell.getText().equals("Master Password"), shell -> press(shell, "Cancel"));
            answer(shell -> shell.getText().endsWith("Reset Cryptographic Key Store"), shell -> press(shell, "Reset"));
            // the start of the program, once the main window exists
            SecureStorage.setParentShell(window);

            CollectionNames reset = ConnectionManager.getInstance().getItem(connection.getId());
            assertFalse(reset.getSavedPassword().isSet());
            assertFalse(ConnectionCredentialStore.INSTANCE.getSSHPassword(reset.getKey()).isSet());
        } finally {
            window.dispose();
            KeyStoreManager.deleteKeyStore();
            AppSettings.getInstance().setKeyStore(KeyStoreType.DefaultKeyStore);
            ConnectionManager.getInstance().removeItems(new ArrayList<>(List.of(connection)));
        }
    }

    /** The connection dialog as the manager opens it for a connection. */
    private static ConnectionDialog open(Shell window, MongoConnectionInfo connection) {
        ConnectionDialog dialog = new ConnectionDialog(window, ConnectionManager.getInstance(), null);
        dialog.setFolderNames(ConnectionManager.getInstance().getFolderOptions());
        dialog.openDefault(connection);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /** Once a window that the test accepts opens, acts on it, as the user would. */
    private static void answer(Predicate<Shell> which, Consumer<Shell> action) {
        Display display = Display.getDefault();
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && shell.getParent() != null && which.test(shell)) {
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    private static void press(Shell shell, String text) {
        find(shell, Button.class, text).notifyListeners(SWT.Selection, new Event());
    }

    /** The first widget of the type with this text, or for a tool item this component id or text. */
    private static <W extends Widget> W find(Composite parent, Class<W> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (child instanceof Button button ? button.getText().equals(text)
                    : child instanceof Text field && field.getText().equals(text))) {
                return type.cast(child);
            }
            if (child instanceof ToolBar bar) {
                for (ToolItem item : bar.getItems()) {
                    if (type.isInstance(item) && (text.equals(item.getData("@@_3T_COMPONENT_ID_@@")) || text.equals(item.getText()))) {
                        return type.cast(item);
                    }
                }
            }
            W found = child instanceof Composite composite ? find(composite, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
