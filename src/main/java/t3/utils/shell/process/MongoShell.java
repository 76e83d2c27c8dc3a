package t3.utils.shell.process;

import java.util.function.Supplier;

import app.utils.connman.Connection2;
import t3.core.ShellDescriptor;
import t3.utils.shellsetup.ShellUnavailableException;

/**
 * A plain interactive shell process: the legacy mongo shell executable run for the tab's
 * connection, without the IntelliShell's additions.
 */
public class MongoShell extends ShellProcess {

    public MongoShell(Connection2 connection, String title, Runnable onExit, ShellDescriptor descriptor,
            Supplier preferredServer) throws ShellUnavailableException {
        super(connection, title, onExit, descriptor, preferredServer);
    }

    @Override
    protected String getExecutableName() {
        return "mongo";
    }
}
