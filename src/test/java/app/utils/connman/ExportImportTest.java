package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Connections exported from the connection manager are read back by its import with their names
 * and servers.
 */
class ExportImportTest {

    @Test
    void exportedConnectionReadsBack() throws Exception {
        MongoConnectionInfo connection = ConnectionStringParser.parseUri("mongodb://127.0.0.1:27104").getKey();
        connection.setName("Stand-in A");
        Shell window = new Shell(Display.getDefault());
        try {
            ExportDialog dialog = new ExportDialog(window, ConnectionManager.getInstance());
            dialog.setEntries(List.of(connection));
            dialog.create();
            Composite area = (Composite) ((Composite) dialog.getShell().getChildren()[0]).getChildren()[0];
            Text preview = (Text) area.getChildren()[1];

            MongoConnectionInfo imported = ConnectionStringParser.parseUriList(preview.getText()).get(0).getKey();
            assertEquals("Stand-in A", imported.getName());
            assertEquals("127.0.0.1:27104", new CollectionSupplier(null).getText(imported));
        } finally {
            window.dispose();
        }
    }
}
