package t3.utils.mongo.copy;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.IndexSpec;
import app.utils.docsview.BackgroundTask;

/**
 * Creates a copy of a view (its source collection and pipeline) in the target database under the
 * target name, and tells the callback the outcome.
 */
public class CopyViewsTask implements BackgroundTask {

    private final Connection2 connection;
    private final IndexSpec view;
    private final String targetDatabase;
    private final String targetName;
    private final BiConsumer<Throwable, String> callback;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public CopyViewsTask(Connection2 connection, IndexSpec view, String targetDatabase, String targetName,
            BiConsumer callback) {
        this.connection = connection;
        this.view = view;
        this.targetDatabase = targetDatabase;
        this.targetName = targetName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (cancelled) {
                return;
            }
            Document command = view.toDocument();
            command.put("create", targetName);
            connection.getDatabase(targetDatabase).runCommand(command);
            callback.accept(null, targetDatabase + "." + targetName);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not copy a view to {}.{}", targetDatabase, targetName);
            callback.accept(e, targetDatabase + "." + targetName);
        } finally {
            finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
