package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Collects the lines logged to an inline progress toolbar and writes them to the log when the task ends.
 */
class LogBuffer implements MessageLogger {

    private final List<String> lines = new ArrayList<>();
    private String name = "";

    @Override
    public synchronized String getName() {
        return name;
    }

    @Override
    public synchronized void logLine(String line) {
        name = line;
        lines.add(line);
    }

    @Override
    public synchronized void log(String message, boolean success, Throwable error, boolean indeterminate) {
        lines.add(message + (indeterminate ? "" : success ? ": OK" : ": failed"));
        if (error != null) {
            Logger.debug(error, message);
        }
    }

    @Override
    public synchronized void flush() {
        lines.forEach(line -> Logger.debug(line));
        lines.clear();
    }
}
