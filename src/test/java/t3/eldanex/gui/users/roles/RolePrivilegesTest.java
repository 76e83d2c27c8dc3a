package t3.eldanex.gui.users.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.netty.channel.Channel;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.ActionName;
import t3.utils.mongoauth.model.DbResource;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.PrivilegeInfo;

/**
 * Add Role sends the privileges given in the dialog, each with its resource and the actions
 * checked for it, in the createRole command; the in-memory server refuses the command.
 */
class RolePrivilegesTest {

    @Test
    void addedRoleReachesTheServerWithItsPrivileges() throws Exception {
        List<de.bwaldvogel.mongo.bson.Document> received = new ArrayList<>();
        MongoServer server = new MongoServer(new MemoryBackend() {
            @Override
            public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String database, String command,
                    de.bwaldvogel.mongo.bson.Document query) {
                if ("createRole".equals(command)) {
                    received.add(query);
                }
                return super.handleCommand(channel, database, command, query);
            }
        });
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        List<Exception> answers = new ArrayList<>();
        MongoRoleManager roleManager = new MongoRoleManager() {
            @Override
            public DbRole assignRole(Connection2 connection, DbRole role) {
                try {
                    return super.assignRole(connection, role);
                } catch (Exception e) {
                    answers.add(e);
                    return role;
                }
            }
        };
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            RoleDialog dialog = new RoleDialog(shell, roleManager, RoleDialogMode.ADD_NEW_2_6);
            dialog.setConnection(connection);
            dialog.setRole(new DbRole("", "shop"));
            dialog.create();
            List<Control> controls = new ArrayList<>();
            collect(dialog.getShell(), controls);
            List<Text> texts = controls.stream().filter(Text.class::isInstance).map(Text.class::cast).toList();
            Table actions = controls.stream().filter(c -> c instanceof Table t && (t.getStyle() & SWT.CHECK) != 0 && t.getColumnCount() == 2)
                    .map(Table.class::cast).findFirst().orElseThrow();
            Button add = controls.stream().filter(c -> c instanceof Button b && b.getText().equals("Add Privilege"))
                    .map(Button.class::cast).findFirst().orElseThrow();

            texts.get(2).setText("orders");
            check(actions, "find", "insert");
            add.notifyListeners(SWT.Selection, new Event());
            texts.get(2).setText("");
            check(actions, "remove");
            add.notifyListeners(SWT.Selection, new Event());
            texts.get(0).setText("reporting");
            dialog.okPressed();

            assertEquals(1, received.size());
            assertEquals("[{\"resource\" : {\"db\" : \"shop\", \"collection\" : \"orders\"}, \"actions\" : [ \"find\", \"insert\" ]}, "
                    + "{\"resource\" : {\"db\" : \"shop\", \"collection\" : \"\"}, \"actions\" : [ \"remove\" ]}]",
                    received.get(0).get("privileges").toString());
            assertTrue(answers.get(0).getMessage().contains("createRole"));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void refusedEditLeavesTheRoleAsItWas() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            DbRole role = new DbRole("reporting", "shop");
            PrivilegeInfo find = new PrivilegeInfo(DbResource.of("shop", "orders"));
            find.setActions(List.of(new ActionName("find")));
            role.getPrivileges().add(find);
            RoleDialog dialog = new RoleDialog(shell, new MongoRoleManager(), RoleDialogMode.EDIT_2_6);
            dialog.setConnection(connection);
            dialog.setRole(role);
            dialog.create();
            List<Control> controls = new ArrayList<>();
            collect(dialog.getShell(), controls);
            check(controls.stream().filter(c -> c instanceof Table t && t.getColumnCount() == 2).map(Table.class::cast).findFirst().orElseThrow(), "insert");
            controls.stream().filter(c -> c instanceof Button b && b.getText().equals("Add Privilege")).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            dialog.okPressed();
            // the server refuses updateRole; its error is closed once it is up, then the edit is cancelled
            List<String> refused = new ArrayList<>();
            Runnable closeError = () -> {
                for (Shell error : dialog.getShell().getShells()) {
                    refused.add(error.getText());
                    error.close();
                }
            };
            long end = System.currentTimeMillis() + 5000;
            while (refused.isEmpty() && System.currentTimeMillis() < end) {
                Display.getDefault().timerExec(200, closeError);
                if (!Display.getDefault().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            controls.stream().filter(c -> c instanceof Button b && b.getText().equals("Cancel")).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of("Edit Role"), refused);
            assertEquals(List.of(find), role.getPrivileges());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static void check(Table actions, String... names) {
        for (TableItem item : actions.getItems()) {
            item.setChecked(List.of(names).contains(item.getText(0)));
        }
    }

    private static void collect(Control control, List<Control> controls) {
        controls.add(control);
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                collect(child, controls);
            }
        }
    }
}
