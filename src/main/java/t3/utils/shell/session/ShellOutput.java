/*
 * Immutable result of one shell run: the printed text, how long it took, the shell status known at
 * that time and, when redirect info was fetched, a ShellQueryInfo. AbstractShell builds these for
 * real output and also for placeholder results such as "Busy" or "Cancelled".
 */
package t3.utils.shell.session;

import java.time.Duration;

public class ShellOutput {

    private final String text;
    private final Duration duration;
    private final ShellStatus shellStatus;
    private final ShellQueryInfo queryInfo;

    /**
     * Placeholder form with a zero duration and no query info.
     */
    public ShellOutput(final String text, final ShellStatus shellStatus) {
        this(text, Duration.ZERO, shellStatus);
    }

    public ShellOutput(final String text, final Duration duration, final ShellStatus shellStatus) {
        this(text, duration, shellStatus, null);
    }

    /**
     * No argument is checked; executeCommand passes null query info when no redirect info came
     * back.
     */
    public ShellOutput(final String text, final Duration duration, final ShellStatus shellStatus, final ShellQueryInfo queryInfo) {
        this.text = text;
        this.duration = duration;
        this.shellStatus = shellStatus;
        this.queryInfo = queryInfo;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public ShellStatus getShellStatus() {
        return shellStatus;
    }

    public ShellQueryInfo getQueryInfo() {
        return queryInfo;
    }

    @Override
    public String toString() {
        return "ShellOutput{" +
                "text='" + text +
                "', duration=" + duration +
                ", shellStatus=" + shellStatus +
                ", shellQueryInfo=" + queryInfo +
                '}';
    }
}
