package t3.utils.shell.process;

import java.time.Duration;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;

import t3.utils.query.results.ExecutionResult;
import t3.utils.shell.session.ShellStatus;

/**
 * What a shell process printed for one input, how long it took, the database or collection the
 * input ran on and the state the shell reported afterwards.
 */
public class ShellResult extends ExecutionResult {

    private final ShellStatus shellStatus;

    public ShellResult(String text, Duration duration, MongoNamespace namespace, MongoDatabase database,
            ShellStatus shellStatus) {
        super(text == null ? "" : text, duration == null ? Duration.ZERO : duration, namespace, database);
        this.shellStatus = shellStatus;
    }

    /** The state the shell reported after the input, or null when it reported none. */
    public ShellStatus getShellStatus() {
        return shellStatus;
    }

    @Override
    public String toString() {
        return getText();
    }
}
