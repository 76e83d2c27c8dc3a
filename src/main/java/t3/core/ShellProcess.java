package t3.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A running shell executable: its streams, the command line it was started with, and callbacks
 * for when it exits.
 */
public class ShellProcess {

    private final Process process;
    private final List<String> commandLine;

    public ShellProcess(Process process, List<String> commandLine) {
        this.process = process;
        this.commandLine = List.copyOf(commandLine);
    }

    public List<String> getCommandLine() {
        return commandLine;
    }

    /** The shell's output, with its error output merged in. */
    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    /** Runs the action once the process has ended, on the thread that notices it. */
    public void onExit(Runnable action) {
        process.onExit().thenRun(action);
    }

    public void destroy() {
        process.destroy();
    }

    public void destroyForcibly() {
        process.destroyForcibly();
    }
}
