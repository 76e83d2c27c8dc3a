package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.connman.store.ConnectionTreeManager;

/**
 * A connection string offered from the clipboard is saved in the folder its group names, which is
 * made under "Local resources". In the import dialog, a clipboard import leaves a file read in
 * progress alone, and a file read that ends after the dialog has closed is dropped.
 */
class ClipboardImportTest {

    @Test
    void offeredConnectionIsSavedInItsFolder() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        var parsed = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104/?3t.uriVersion=3&3t.connection.name=Clip%20100&3t.group=Team%20100");
        MongoConnectionInfo connection = parsed.getKey();
        // as ClipboardShellListener does on OK
        manager.addConnection(connection, parsed.getValue());
        CollectionNames folder = manager.getItem(connection.getParentId());
        try {
            assertEquals("Clip 100", manager.getItem(connection.getId()).getName());
            assertEquals("Team 100", folder.getName());
            assertEquals(ConnectionTreeManager.getLocalUuid(), folder.getParentId());
        } finally {
            manager.removeItems(new ArrayList<>(List.of(folder)));
        }
    }

    @Test
    void clipboardImportLeavesAFileReadInProgress() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ImportConnectionsDialog dialog = new ImportConnectionsDialog(shell, ConnectionManager.getInstance(), null);
            // as importFromFile does while the chosen file is still being read
            dialog.loading.set(true);
            // as importFromClipboard does with text that holds no connection
            dialog.importConnectionString(null, "no connection here");
            assertTrue(dialog.loading.get());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void fileReadEndingAfterCancelIsDropped() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ImportConnectionsDialog dialog = new ImportConnectionsDialog(shell, ConnectionManager.getInstance(), null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            dialog.loading.set(true);
            dialog.close();
            // as FileContentChooser hands the file's content over once the dialog is cancelled
            assertDoesNotThrow(() -> dialog.importConnectionString("/tmp/connections.txt", "mongodb://127.0.0.1:27104"));
        } finally {
            shell.dispose();
        }
    }
}
