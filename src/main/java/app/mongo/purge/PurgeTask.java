/*
 * Runs one purge on a daemon thread. It reads the documents matching the query in batches of 1000
 * and deletes each batch by id through the worker. It then submits the deleted documents to a
 * PurgeJob, whose delete thread stores them. A failed delete, a failed store or a rejected submit
 * stops the cursor, which ends the loop. The future is completed once with a TaskResult holding
 * the deleted count and, if any, the first recorded error.
 */
package app.mongo.purge;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.result.DeleteResult;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.sync.TaskResult;
import t3.mongo.purge.error.PurgeRejectedException;
import app.utils.AppException;
import app.utils.connman.Connection2;

class PurgeTask extends Thread {

    private final Document q;
    private final Connection2 connection;
    private final String db;
    private final String group;
    /**
     * receives the result of the deletion workflow.
     */
    private final CompletableFuture future;
    private volatile boolean cancelled;
    /**
     * keeps reference to worker that uses current thread.
     */
    final PurgeWorker worker;

    public PurgeTask(
            PurgeWorker worker,
            String name,
            Document q,
            Connection2 connection,
            String db,
            String group,
            CompletableFuture future) {

        super(name);
        this.setDaemon(true);

        this.worker = worker;
        this.q = q;
        this.connection = connection;
        this.db = db;
        this.group = group;
        this.future = future;
    }

    @Override
    public void run() {

        // Declared outside the try so that the outer catch can still report how many documents
        // were deleted before a failure.
        int deleted = 0;

        try {

            MongoDatabase database = this.connection.getDatabase(db);
            long sessionStart = System.nanoTime();
            LocalDateTime sessionTime = LocalDateTime.now();
            // Collects errors from this thread and from storage callbacks that may run on the
            // delete thread. Only the first one is reported.
            AtomicReference errors = new AtomicReference(new ArrayList());
            PurgeJob job = new PurgeJob(
                    this.connection,
                    this.db,
                    this.group,
                    sessionStart,
                    sessionTime);

            try (DocumentCursor cursor = new DocumentCursor(database, this.q, this.group)) {

                // The job is started, and its summary written, only when at least one document
                // matches. Otherwise the result is a success with 0 deleted.
                if (cursor.hasNext()) {

                    job.start();
                    while (cursor.hasNext()) {

                        // Checked once per batch. Cancellation completes the future at once,
                        // without waiting for the delete thread, which fails the next request it
                        // takes.
                        if (this.cancelled) {

                            job.cancel();
                            this.future.complete(
                                    new TaskResult(
                                            deleted,
                                            new AppException("Canceled by user")));
                            Thread.currentThread().interrupt();
                            return;
                        }

                        List docs = cursor.nextBatch(1000);
                        DeleteBatch batch =
                                this.worker.toBatch(sessionStart, sessionTime, docs);
                        TaskResult dr = this.worker.deleteDocuments(
                                this.connection,
                                this.db,
                                this.group,
                                batch.ids);

                        // A failed delete stops both the cursor and the job, so no more batches
                        // are read and the queued requests still drain.
                        if (dr.hasError()) {

                            Throwable e = dr.getError();
                            Logger.error("Failed to delete docs from mongo server.\n", e);
                            cursor.stop();
                            job.stop();
                            ((List)errors.get()).add(e);
                        } else {

                            // Only an acknowledged delete is counted and its documents stored. An
                            // unacknowledged batch is logged and its documents are not submitted.
                            if (((DeleteResult)dr.getValue()).wasAcknowledged()) {

                                deleted += ((DeleteResult)dr.getValue()).getDeletedCount();

                                try {

                                    CompletableFuture fu = job.submit(batch.documents);
                                    // When storing fails, the cursor and job are stopped and the
                                    // underlying cause is recorded if the exception has one,
                                    // otherwise the exception itself.
                                    fu.exceptionally((e) -> {

                                        cursor.stop();
                                        job.stop();
                                        ((List)errors.get()).add(((Throwable)e).getCause() != null ? ((Throwable)e).getCause() : e);
                                        return null;
                                    });
                                } catch (PurgeRejectedException x) {

                                    Logger.error("File storage didn't accept the request for store deleted documents.");
                                    cursor.stop();
                                }
                            } else {

                                Logger.error("Mongo server didn't acknowledge the request for deletion.");
                            }
                        }
                    }

                    // Finishing and then waiting lets the queued requests drain before the result
                    // is built. Without the wait, job errors raised during that drain would be
                    // missed.
                    job.signalFinish();
                    job.awaitDone();
                }
            }

            // Errors gathered by this task take precedence over the delete thread's error.
            if (!((List)errors.get()).isEmpty()) {

                Throwable e = (Throwable)((List)errors.get()).get(0);
                this.future.complete(new TaskResult(deleted, e));
            } else if (job.hasError()) {

                Logger.error(job.getError());
                this.future.complete(new TaskResult(deleted, job.getError()));
            } else {

                this.future.complete(new TaskResult(deleted));
            }
        } catch (Throwable t) {

            Logger.error(t);
            this.future.complete(new TaskResult(deleted, t));
            // Through the override below, this only sets cancelled.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void interrupt() {

        this.cancelled = true;
    }
}
