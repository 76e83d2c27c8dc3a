package t3.utils.shell.command.result;

import java.time.Duration;

import com.mongodb.MongoNamespace;

/**
 * The status line of one shell input in the result view: where the input starts in the script,
 * how long it ran and the collection or database it ran on.
 */
public class StatusSection {

    private final int line;
    private final Duration duration;
    private final String target;

    public StatusSection(int line, Duration duration, MongoNamespace namespace, String database) {
        this.line = line;
        this.duration = duration == null ? Duration.ZERO : duration;
        this.target = namespace != null ? namespace.getFullName() : database;
    }

    public int getLine() {
        return line;
    }

    public Duration getDuration() {
        return duration;
    }

    /** The collection ("db.coll") or database the input ran on, or null when neither is known. */
    public String getTarget() {
        return target;
    }

    /** The status as shown, such as "Line 3: test.users, 12 ms". */
    public String getText() {
        StringBuilder text = new StringBuilder("Line ").append(line).append(": ");
        if (target != null) {
            text.append(target).append(", ");
        }
        return text.append(duration.toMillis()).append(" ms").toString();
    }

    @Override
    public String toString() {
        return getText();
    }
}
