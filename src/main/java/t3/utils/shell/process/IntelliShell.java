package t3.utils.shell.process;

import java.util.function.Supplier;

import app.utils.connman.Connection2;
import t3.core.ShellDescriptor;
import t3.utils.shellsetup.ShellUnavailableException;

/**
 * The IntelliShell's process: a mongosh executable run for the tab's connection.
 */
public class IntelliShell extends ShellProcess {

    public IntelliShell(Connection2 connection, String title, Runnable onExit, ShellDescriptor descriptor,
            Supplier preferredServer) throws ShellUnavailableException {
        super(connection, title, onExit, descriptor, preferredServer);
    }

    @Override
    protected String getExecutableName() {
        return "mongosh";
    }
}
