/*
 * Runs on a daemon thread and drains the DeleteRequests that the owning PurgeJob puts on its
 * queue. For each request it stores the documents through the DocumentBatchCursor and completes
 * the request's future. It passes a "begin" summary to insertSummary on entry, and on exit it
 * updates that summary with the stored count and total content length. signalFinish lets the loop
 * end once the queue is empty, while interrupt ends it at the next request. awaitDone blocks on
 * the lock until the finally block of run clears running, and that block also removes the start
 * time from PurgeJob.jobs.
 */
package app.mongo.purge;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.db.pool.DeleteMode;
import app.store.model.ActionRecord;
import app.store.model.HistoryDocument;
import app.store.service.DocumentBatchCursor;
import app.utils.AppException;

class DeleteThread extends Thread {

    /**
     * Guards running; it is the monitor that awaitDone waits on and the finally block of run
     * notifies.
     */
    private final Object lock = new Object();

    private final String jobName;
    private final LocalDateTime startTime;
    private final long startNanos;
    /**
     * These flags are written by other threads and read by the poll loop, so they are volatile.
     * Each new value is seen at most one 100 ms poll later.
     */
    private volatile boolean cancelled = false;
    private volatile boolean finishRequested = false;
    private volatile boolean running = true;
    /**
     * keeps reference to thread infrastructure that handles
     * storage of the deleted docs
     */
    private final DocumentBatchCursor store;
    /**
     * keeps reference to job instance that employs thread
     */
    final PurgeJob owner;

    public DeleteThread(
            PurgeJob owner,
            String name,
            String jobName,
            LocalDateTime startTime,
            long startNanos,
            DocumentBatchCursor store) {

        super(name);
        this.setDaemon(true);

        this.owner = owner;
        this.jobName = jobName;
        this.startTime = startTime;
        this.startNanos = startNanos;
        this.store = store;
    }

    @Override
    public void run() {

        try {
            // Running totals of documents and content bytes from requests that are fully stored.
            // They feed both the "failure" summary and the final summary.
            int stored = 0;
            long contentLength = 0;
            this.store.insertSummary(
                    this.jobName,
                    new ActionRecord(
                            this.startNanos,
                            this.startTime,
                            0,
                            0L,
                            DeleteMode.Delete,
                            "begin"));

            for (;;) {

                // The timed poll lets the loop check the finish and cancel flags even when nothing
                // arrives, so neither flag can leave the thread blocked.
                DeleteRequest req = (DeleteRequest)this.owner.queue.poll(
                        100L,
                        TimeUnit.MILLISECONDS);

                if (req == null) {

                    // An empty poll ends the loop only after finish or cancel is set. With finish,
                    // any request still queued is taken first because poll returns it before null.
                    if (this.finishRequested || this.cancelled)
                        break;
                    else
                        continue;
                }

                // A request taken after cancellation has its future failed, and the loop ends.
                if (this.cancelled) {

                    req.future.completeExceptionally(
                            new AppException("Canceled by user"));
                    break;
                }

                try {

                    int docsStored = this.store.insertDocuments(
                            this.jobName,
                            req.documents);

                    // A partial insert counts as a failure, so the totals never include a request
                    // that was only partly stored.
                    if (docsStored != req.documents.size())
                        throw new RuntimeException(
                                "Didn't manage to store deleted documents. "
                                        + "Submitted for storing: " +
                                        req.documents.size() + ", " +
                                        "stored: " + docsStored);

                    stored += docsStored;
                    // Adds up the content lengths of the request's documents. For example,
                    // documents of 100 and 250 bytes add 350.
                    contentLength += (long)((List<HistoryDocument>)req.documents)
                            .stream()
                            .map(x -> x.getContentLength())
                            .reduce(0L, Long::sum);

                    req.future.complete(null);
                } catch (Exception x) {

                    // The future fails first, and with it those of the requests still queued. Then
                    // the summary is marked "failure" with totals up to the last stored request,
                    // and the rethrow ends the thread.
                    req.future.completeExceptionally(x);
                    while (!this.owner.queue.isEmpty())
                        ((DeleteRequest)this.owner.queue.poll()).future.completeExceptionally(x);

                    ActionRecord rec = new ActionRecord(
                            this.startNanos,
                            this.startTime,
                            stored,
                            contentLength,
                            DeleteMode.Delete,
                            "failure");

                    this.store.updateSummary(
                            this.jobName,
                            rec);

                    throw x;
                }
            }

            // If nothing was stored, for example when the job is cancelled before its first
            // request, the final phase is "deleted_nothing".
            String phase = stored == 0
                    ? "deleted_nothing"
                    : "success";

            ActionRecord rec = new ActionRecord(
                    this.startNanos,
                    this.startTime,
                    stored,
                    contentLength,
                    DeleteMode.Delete,
                    phase);

            int updated = this.store.updateSummary(
                    this.jobName,
                    rec);

            // The update must touch exactly one summary, the one written at start; any other count
            // fails the thread through the catch below.
            if (updated != 1)
                throw new RuntimeException(
                        "Didn't manage to update Document summary");
        } catch (Exception x) {

            Logger.error(x);
            // This dispatches to the overridden interrupt below, which only sets cancelled. The
            // RuntimeException is recorded on the owner before the finally block releases
            // awaitDone() callers, and then reaches PurgeErrorHandler.
            Thread.currentThread().interrupt();
            RuntimeException error = new RuntimeException(x);
            this.owner.error = error;
            throw error;
        } finally {

            synchronized (this.lock) {

                this.running = false;
                this.lock.notifyAll();
            }

            // Runs on every exit path, so the job's start time leaves the registry even after a
            // failure.
            PurgeJob.jobs.unregister(this.startNanos);
        }
    }

    @Override
    public void interrupt() {

        // Does not interrupt the thread itself, so a blocked poll is not woken; the flag is seen
        // within one poll timeout.
        this.cancelled = true;
    }

    public void signalFinish() {

        this.finishRequested = true;
    }

    /**
     * Returns only after run has finished its finally block, and then it always returns true.
     */
    public boolean awaitDone() throws InterruptedException {

        synchronized (this.lock) {

            while (this.running) {
                this.lock.wait();
            }

            return true;
        }
    }
}
