package app.mongo.purge;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import t3.mongo.purge.error.PurgeException;
import t3.mongo.purge.error.PurgeRejectedException;
import t3.db.pool.TokenGenerator;
import app.store.service.DocumentBatchCursor;
import app.store.service.StoreException;
import app.utils.connman.Connection2;

public class PurgeJob {

    /** keep tracks of the status of active purge jobs */
    public static final JobRegistry jobs = new JobRegistry();
    /** queue of assignments waiting to be processed */
    final LinkedBlockingQueue queue = new LinkedBlockingQueue();

    private final DeleteThread deleter;
    private final DocumentBatchCursor store;
    private final String jobName;
    private final long sessionStart;

    /**
     * Error that terminated the delete thread, if any.
     */
    volatile Throwable error;
    /**
     * Set by the error handler on the delete thread and read by submitting threads.
     */
    volatile boolean stopped = false;

    public PurgeJob(Connection2 connection,
            String db,
            String jobName,
            long sessionStart,
            LocalDateTime sessionLocalTime) throws StoreException {

        this.jobName = jobName;
        this.sessionStart = sessionStart;
        this.store = new DocumentBatchCursor(new TokenGenerator(connection, db));
        this.store.createCollection(jobName);
        this.deleter = new DeleteThread(
                this,
                "3T::" + DeleteThread.class.getSimpleName(),
                jobName,
                sessionLocalTime,
                sessionStart,
                this.store);

        //  errors of the delete thread are recorded and stop further assignments
        this.deleter.setUncaughtExceptionHandler(
                new PurgeErrorHandler(this));
    }

    public void start() throws PurgeException {

        try {

            // Stored documents and summaries from an earlier run of this job name are cleared
            // first; if that fails the delete thread is never started.
            this.store.clearDocuments(this.jobName);
            this.store.dropSummaries(this.jobName);
        } catch (StoreException x) {

            Logger.error(x);
            throw new PurgeException(x);
        }

        // Registered only for a delete thread that runs, whose exit unregisters it.
        jobs.register(this.jobName, this.sessionStart);
        this.deleter.start();
    }

    /**
     * Lets pending documents complete their trip to the file storage.
     * Blocking.
     */
    public boolean awaitDone() throws InterruptedException {
        return this.deleter.awaitDone();
    }

    public void signalFinish() {
        this.deleter.signalFinish();
    }

    public boolean hasError() {
        return this.error != null;
    }

    public void stop() {

        // Unlike cancel(), stop() lets already queued requests be stored before the thread exits.
        this.stopped = true;
        this.deleter.signalFinish();
    }

    public void cancel() {

        this.stopped = true;
        // Sets a flag only. The delete thread fails the next request it takes and exits, leaving
        // later queued futures uncompleted.
        this.deleter.interrupt();
    }

    /**
     * Submits list of deleted documents for storing.
     * 
     * @return `CompletableFuture` that can be used to register callback on
     *         completion event.
     */
    public CompletableFuture submit(List docs) throws PurgeException {

        // Rejection is thrown, not returned as a failed future; every other failure below comes
        // back as a failed future.
        if (this.stopped) {
            throw new PurgeRejectedException(
                    "No assignments accepted");
        }

        // Backpressure: with more than two requests queued, the caller pauses once for up to 2 s.
        // The queue may still be long afterwards.
        if (this.queue.size() > 2)
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(2));

        try {

            // Null or empty lists are refused, so the delete thread never stores an empty request.
            if (docs == null ||
                    docs.isEmpty()) {

                throw new PurgeException("Documents list is null or empty");
            }

            CompletableFuture fu = new CompletableFuture();
            this.queue.add(new DeleteRequest(docs, fu));
            return fu;
        } catch (Exception x) {

            Logger.error(x);
            return CompletableFuture.failedFuture(x);
        }
    }

    public Throwable getError() {
        return this.error;
    }
}
