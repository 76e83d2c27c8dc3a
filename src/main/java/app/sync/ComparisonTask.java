/*
 * Runs one comparison on its own thread and exposes the result as a CompletableFuture. startWorker
 * starts a ComparisonWorker that shares this task's future and completes it. stopWorker records
 * the stop and asks the worker to cancel, which the worker notices between batches. startWorker
 * must be called before stopWorker, because worker is null until then.
 */
package app.sync;

import com.mongodb.client.MongoClient;

import java.util.concurrent.CompletableFuture;

import app.compare.ComparisonConfig;
import app.compare.ComparisonJob;
import app.utils.connman.Connection2;

public class ComparisonTask {
    private final ComparisonConfig spec;
    private final MongoClient mongoClient;
    private final String collectionName;
    private final Connection2 connectionRef;
    private final String historyName;
    private final long timeoutMillis;
    /**
     * Created once per task and handed to the worker, which completes it with a result or an
     * exception.
     */
    private final CompletableFuture<ComparisonJob> future = new CompletableFuture<>();
    private Thread worker;
    private boolean stopped = false;

    public ComparisonTask(ComparisonConfig spec, MongoClient mongoClient, String collectionName,
                          Connection2 connectionRef, String historyName, long timeoutMillis) {
        this.spec = spec;
        this.mongoClient = mongoClient;
        this.collectionName = collectionName;
        this.connectionRef = connectionRef;
        this.historyName = historyName;
        this.timeoutMillis = timeoutMillis;
    }

    public boolean isDone() {
        return future.isDone();
    }

    public CompletableFuture<ComparisonJob> startWorker() {
        // The thread name is fixed, so workers from several tasks share one name.
        worker = new ComparisonWorker(
                this,
                "Quill::" + ComparisonWorker.class.getSimpleName(),
                spec,
                mongoClient,
                future,
                collectionName,
                connectionRef,
                historyName,
                timeoutMillis
        );
        worker.start();
        return future;
    }

    public void stopWorker() {
        stopped = true;
        // ComparisonWorker overrides interrupt to set its cancel flag, so this call does not set
        // the thread's interrupt status.
        if (worker.isAlive() && !worker.isInterrupted()) {
            worker.interrupt();
        }
    }

    public boolean isStopped() {
        return stopped;
    }
}
