package t3.eldanex.gui.users;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.mongoauth.MongoRoleManager;
import t3.utils.mongoauth.model.DbUser;

/**
 * Add User with a name and matching passwords sends createUser to the server; the in-memory
 * server does not know the command, so its refusal is what comes back.
 */
class UserDialogAddTest {

    @Test
    void newUserReachesTheServerAsCreateUser() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        List<RuntimeException> answers = new ArrayList<>();
        MongoRoleManager roleManager = new MongoRoleManager() {
            @Override
            public void addUserTo(Connection2 connection, String database, DbUser user) {
                try {
                    super.addUserTo(connection, database, user);
                } catch (RuntimeException e) {
                    answers.add(e);
                }
            }
        };
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            UserDialog dialog = new UserDialog(shell, true, roleManager);
            dialog.setTarget(connection, "shop");
            dialog.create();
            List<Text> fields = new ArrayList<>();
            collectTexts(dialog.getShell(), fields);
            fields.get(0).setText("ann");
            fields.get(1).setText("s3cret");
            fields.get(2).setText("s3cret");

            dialog.okPressed();

            assertInstanceOf(MongoCommandException.class, answers.get(0));
            assertTrue(answers.get(0).getMessage().contains("createUser"));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static void collectTexts(Control control, List<Text> texts) {
        if (control instanceof Text text) {
            texts.add(text);
        } else if (control instanceof org.eclipse.swt.widgets.Composite composite) {
            for (Control child : composite.getChildren()) {
                collectTexts(child, texts);
            }
        }
    }
}
