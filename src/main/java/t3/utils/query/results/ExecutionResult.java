package t3.utils.query.results;

import java.time.Duration;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;

/**
 * The outcome of running a statement: its output text, how long it took and the database or
 * collection it ran on.
 */
public class ExecutionResult {

    private final String text;
    private final Duration duration;
    private final MongoNamespace namespace;
    private final MongoDatabase database;

    /** namespace and database may be null when the statement ran on neither a collection nor a database. */
    public ExecutionResult(String text, Duration duration, MongoNamespace namespace, MongoDatabase database) {
        this.text = text;
        this.duration = duration;
        this.namespace = namespace;
        this.database = database;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public MongoNamespace getNamespace() {
        return namespace;
    }

    public MongoDatabase getDatabase() {
        return database;
    }
}
