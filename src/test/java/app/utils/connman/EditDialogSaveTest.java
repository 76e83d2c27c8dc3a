package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.model.ItemRecord;

/** Edit Connection opens with its folder chosen, so a change other than the name can be saved. */
class EditDialogSaveTest {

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
            dialog.setFolderNames(List.of(new ItemRecord<>(folder)));
            dialog.setBlockOnOpen(false);
            dialog.open();

            assertTrue(find(dialog.getShell(), "&Save").isEnabled());
        } finally {
            window.dispose();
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
