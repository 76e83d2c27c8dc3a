package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * One run of a MongoDB-to-SQL export, with the log of what it did.
 */
public class SqlRecordSession {

    private final Log log = new Log();

    public Log getLog() {
        return log;
    }

    /**
     * The lines an export run reports to the user; each is also written to the application log.
     */
    public static class Log {

        private final List<String> lines = new ArrayList<>();

        public synchronized void info(String message) {
            lines.add(message);
            Logger.info(message);
        }

        public synchronized void error(String message) {
            lines.add("ERROR: " + message);
            Logger.error(message);
        }

        public synchronized List<String> getLines() {
            return new ArrayList<>(lines);
        }
    }
}
