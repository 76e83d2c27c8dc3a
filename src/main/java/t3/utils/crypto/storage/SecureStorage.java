package t3.utils.crypto.storage;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.CollectionNames;
import app.utils.connman.ConnectionCredentialStore;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SharedResourcesManager;
import app.utils.uuid.AppSettings;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.crypto.KeyStoreType;
import t3.utils.crypto.ResetKeyStoreDialog;

/**
 * Opens the key store that encrypts the stored passwords once the main window exists: the default
 * one directly, the private one after asking for its master password on the main shell.
 */
public final class SecureStorage {
    private static Shell parentShell;

    private SecureStorage() {
    }

    public static void setParentShell(Shell shell) {
        parentShell = shell;
        if (!KeyStoreManager.getInstance().hasKeyStore()) {
            openKeyStore();
        }
    }

    private static void openKeyStore() {
        if (AppSettings.getInstance().getKeyStore() != KeyStoreType.PrivateKeyStore || !KeyStoreManager.keyStoreExists()) {
            KeyStoreManager.activateNewKeyStore();
            return;
        }
        String message = "Enter the master password of your cryptographic key store.";
        while (true) {
            InputDialog dialog = new InputDialog(parentShell, "Master Password", message, "", null) {
                @Override
                protected int getInputTextStyle() {
                    return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
                }
            };
            if (dialog.open() != Window.OK) {
                if (new ResetKeyStoreDialog(parentShell).open() == Window.OK) {
                    resetKeyStore();
                    return;
                }
                // Without the master password the stored passwords stay locked; the default key
                // store lets the application run without them.
                Logger.warn("Master password not given; stored passwords cannot be decrypted");
                KeyStoreManager.activateNewKeyStore();
                return;
            }
            try {
                KeyStoreManager.setInstance(KeyStoreManager.load(dialog.getValue().toCharArray()));
                return;
            } catch (Exception e) {
                Logger.warn(e, "Could not open the key store");
                message = "The master password is wrong. Enter the master password of your cryptographic key store.";
            }
        }
    }

    /**
     * Replaces the key store whose master password is lost by the default one and clears the saved
     * passwords of the connections, in their settings and in the credential store, which only the
     * lost key could decrypt.
     */
    private static void resetKeyStore() {
        KeyStoreManager.activateNewKeyStore();
        AppSettings.getInstance().setKeyStore(KeyStoreManager.getInstance().getKeyStore());
        KeyStoreManager.deleteKeyStore();
        // The stored passwords are read in first, so that clearing them also removes them from the file.
        SharedResourcesManager.INSTANCE.loadSharedResourcesSettings();
        ConnectionTreeManager tree = ConnectionManager.getInstance().getTreeManager();
        List<CollectionNames> connections = tree.getCachedResources();
        for (CollectionNames connection : connections) {
            connection.clearPasswords();
            ConnectionCredentialStore.INSTANCE.setPassword(connection.getKey(), null);
            ConnectionCredentialStore.INSTANCE.setSSHPassword(connection.getKey(), null);
        }
        if (!tree.syncAndPersist(connections)) {
            Logger.error("The connections could not be saved with their passwords cleared");
        }
    }
}
