package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.model.ItemRecord;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Edit Connection opens with its folder chosen, so a change other than the name can be saved, and
 * with the stored AWS secret key in its field; the dialog's password fields open masked.
 */
class EditDialogSaveTest {

    @BeforeAll
    static void keyStore() {
        // passwords are kept encrypted, as after the program's start
        KeyStoreManager.activateNewKeyStore();
    }

    @Test
    void editedConnectionCanBeSaved() throws Exception {
        MongoConnectionInfo folder = new MongoConnectionInfo();
        folder.setName("Prod");
        folder.setGroup(true);
        MongoConnectionInfo connection = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        connection.setName("Stand-in A");
        connection.setParentId(folder.getId());
        Shell window = new Shell(Display.getDefault());
        try {
            ConnectionDialog dialog = open(window, connection, folder);

            assertTrue(find(dialog.getShell(), "&Save").isEnabled());
        } finally {
            window.dispose();
        }
    }

    @Test
    void awsSecretKeyIsShownForEditing() throws Exception {
        MongoConnectionInfo connection = ConnectionStringParser.parseUri("mongodb://AKIDEXAMPLE:wJalrXUtnFEMI@127.0.0.1:27104/?authMechanism=MONGODB-AWS").getKey();
        Shell window = new Shell(Display.getDefault());
        try {
            ConnectionDialog dialog = open(window, connection, null);

            assertEquals("wJalrXUtnFEMI", new String(dialog.authPanel.getAwsSecretKeyChars()));
        } finally {
            window.dispose();
        }
    }

    @Test
    void passwordsOpenMasked() throws Exception {
        Shell window = new Shell(Display.getDefault());
        try {
            ConnectionDialog dialog = open(window, ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey(), null);

            List<Text> passwords = new ArrayList<>();
            findPasswords(dialog.getShell(), passwords);
            assertFalse(passwords.isEmpty());
            for (Text password : passwords) {
                assertNotEquals('\0', password.getEchoChar());
            }
        } finally {
            window.dispose();
        }
    }

    /** Opens Edit Connection on the connection, in the folder given (or none), as the manager does. */
    private static ConnectionDialog open(Shell window, MongoConnectionInfo connection, MongoConnectionInfo folder) {
        ConnectionDialog dialog = new ConnectionDialog(window, new ConnectionSource() {
            @Override
            public CollectionNames getFolderFor(UUID folderId) {
                return folder;
            }

            @Override
            public Pair parseUri(String uri) {
                return null;
            }
        });
        dialog.openDefault(connection);
        if (folder != null) {
            dialog.setFolderNames(List.of(new ItemRecord<>(folder)));
        }
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /** The password texts: those beside a "show password" button. */
    private static void findPasswords(Composite parent, List<Text> found) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Text text && i + 1 < children.length && children[i + 1] instanceof ToolBar bar
                    && bar.getItemCount() > 0 && bar.getItem(0).getImage() == IconFactory.getImage(IconName.ShowPassword)) {
                found.add(text);
            } else if (children[i] instanceof Composite composite) {
                findPasswords(composite, found);
            }
        }
    }

    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && text.equals(button.getText())) {
                return button;
            }
            Button found = child instanceof Composite composite ? find(composite, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
