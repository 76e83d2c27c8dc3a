/*
 * Immutable description of one statement for AbstractShell: the JavaScript text plus flags that
 * decide whether executeCommand turns query redirection on and whether it fetches the shell status
 * and completion environment afterwards.
 */
package t3.utils.shell.session;

import app.utils.TextUtils;

public final class ShellCommand {

    private final String command;
    private final int count;
    private final boolean redirectQueries;
    private final boolean fetchShellStatus;
    private final boolean fetchShellEnvironment;

    /**
     * Shorthand with no environment fetch, no redirection and a count of 0.
     */
    public ShellCommand(final String command, final boolean fetchShellStatus) {
        this(command, fetchShellStatus, false);
    }

    public ShellCommand(final String command, final boolean fetchShellStatus, final boolean fetchShellEnvironment) {
        this(command, 0, false, fetchShellStatus, fetchShellEnvironment);
    }

    /**
     * Only this constructor can enable redirectQueries; the shorter ones pass false and a count of
     * 0.
     */
    public ShellCommand(final String command, final int count, final boolean redirectQueries, final boolean fetchShellStatus, final boolean fetchShellEnvironment) {
        this.command = command;
        this.count = count;
        this.redirectQueries = redirectQueries;
        this.fetchShellStatus = fetchShellStatus;
        this.fetchShellEnvironment = fetchShellEnvironment;
    }

    public String getCommand() {
        return command;
    }

    public int getCount() {
        return count;
    }

    public boolean isRedirectQueries() {
        return redirectQueries;
    }

    public boolean isFetchShellStatus() {
        return fetchShellStatus;
    }

    public boolean isFetchShellEnvironment() {
        return fetchShellEnvironment;
    }

    @Override
    public String toString() {
        // executeCommand logs this string at debug level, with the command passed through
        // TextUtils.truncate with a limit of 512.
        return "ShellCommand{" +
                "command='" + TextUtils.truncate(command, 512) + '\'' +
                ", redirectQueries=" + redirectQueries +
                ", fetchShellStatus=" + fetchShellStatus +
                ", fetchShellEnvironment=" + fetchShellEnvironment +
                '}';
    }
}
