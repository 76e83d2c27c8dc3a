package t3.eldanex.gui.tosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.connman.CollectionNames;
import app.utils.connman.SqlConnectionHandler;
import t3.eldanex.gui.fromsql.MigrationFromSqlTab;
import t3.utils.connman.store.ConnectionTreeManager;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.dialect.SqlSession;

/**
 * Once a target SQL server is connected, each collection's export options show a server target and
 * the server's dialect (job 55). Neither migration offers a folder of the SQL connection manager as
 * a server (jobs 53, 54).
 */
class MigrationToSqlTabTest {

    @Test
    void connectedTargetShowsItsDialectAndAServerTarget() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            FocusableControl folder = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            MigrationToSqlTab tab = MigrationToSqlTab.create(folder, null, null, List.of(new Pair<>("shop", "orders")));
            SqlConnectionItem target = new SqlConnectionItem();
            target.setName("pg");
            target.setDatabaseType(SqlFormat.POSTGRE);
            // what the Connect button runs once the server answered
            Method onConnected = MigrationToSqlTab.class.getDeclaredMethod("onConnected", SqlConnectionItem.class, SqlSession.class);
            onConnected.setAccessible(true);
            onConnected.invoke(tab, target, null);

            List<Control> options = new ArrayList<>();
            collect(find(tab), options);
            Button server = (Button) options.stream().filter(c -> c instanceof Button b && "SQL server".equals(b.getText())).findFirst().get();
            Text folderText = (Text) options.stream().filter(c -> c instanceof Text).findFirst().get();
            Combo dialect = (Combo) options.stream().filter(c -> c instanceof Combo).findFirst().get();
            assertTrue(server.getSelection());
            assertFalse(folderText.getParent().getVisible());
            assertEquals("PostgreSQL", dialect.getText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void serverListsHoldNoFolder() {
        SqlConnectionHandler handler = SqlConnectionHandler.getInstance();
        CollectionNames folder = handler.createFolder("Depot 148", ConnectionTreeManager.getLocalUuid());
        Shell shell = new Shell(Display.getDefault());
        try {
            FocusableControl pane = new FocusableControl(new Editor(shell, SWT.NONE, f -> { }), SWT.NONE);
            List<Control> controls = new ArrayList<>();
            collect(MigrationToSqlTab.create(pane, null, null, List.of()), controls);
            collect(MigrationFromSqlTab.create(pane, null, null, "depot"), controls);

            List<String> servers = controls.stream().filter(Combo.class::isInstance).flatMap(c -> Arrays.stream(((Combo) c).getItems())).toList();
            assertTrue(servers.stream().noneMatch(server -> server.startsWith("Depot 148")), servers.toString());
        } finally {
            shell.dispose();
            handler.removeItems(new ArrayList<>(List.of(folder)));
        }
    }

    private static Group find(Composite parent) {
        for (Control child : parent.getChildren()) {
            Group found = child instanceof Group group && "Export options".equals(group.getText()) ? group
                    : child instanceof Composite composite ? find(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(Composite parent, List<Control> out) {
        for (Control child : parent.getChildren()) {
            out.add(child);
            if (child instanceof Composite composite) {
                collect(composite, out);
            }
        }
    }
}
