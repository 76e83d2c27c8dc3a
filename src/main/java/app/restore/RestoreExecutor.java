/*
 * Runs batch restores on a fixed pool of two threads fed by an unbounded queue. Each batch is
 * copied into a RestoreTask that bulk-writes it with its conflict mode. A failed task records its
 * error, clears running and shuts the pool down, after which restore returns false. Callers submit
 * through restore and finish with awaitTermination, then read isRunning and getError to learn the
 * outcome.
 */
package app.restore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.pmw.tinylog.Logger;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import t3.utils.context.ConnectionContext;
import t3.eldanex.gui.collectionhistory.ConflictResolution;

public class RestoreExecutor implements AutoCloseable
{

    final ExecutorService executor;
    private final ConnectionContext service;
    private final Connection2 connection;
    private final String database;
    private final String collection;
    /**
     * Because the queue is unbounded, AbortPolicy only rejects tasks once the pool has been shut
     * down.
     */
    private final LinkedBlockingQueue queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Starts true and is cleared only by a failing task, so after termination true means no task
     * failed.
     */
    final AtomicBoolean running = new AtomicBoolean(true);
    final AtomicReference<Throwable> error = new AtomicReference<>();

    public RestoreExecutor(ConnectionContext service, Connection2 connection, String database, String collection)
    {
        this.service = service;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, queue, BackgroundTask.threadFactory(RestoreExecutor.class.getSimpleName()),
                new ThreadPoolExecutor.AbortPolicy());

    }

    public boolean isRunning()
    {
        return this.running.get();
    }

    public boolean restore(List documents, ConflictResolution mode)
    {
        if(this.queue.size() > 2)
        {
            // Pauses the caller once for two seconds when more than two tasks are waiting. The
            // queue is unbounded, so this slows submission but does not cap it.
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(2));
        }

        try
        {
            if (documents == null || documents.isEmpty())
            {
                throw new IllegalArgumentException("Documents list is null or empty");
            }
            // The list is copied, so the caller may reuse or clear its own list once this returns.
            this.executor.execute(new RestoreTask(this, service, connection, database, collection, new ArrayList<>(documents), mode));

        } catch (Exception ex)
        {
            Logger.error(ex);
            // compareAndSet keeps the first recorded error. RestoreTask uses set, which overwrites
            // it.
            this.error.compareAndSet(null, ex);
            return false;
        }
        return true;
    }

    @Override
    public void close()
    {
        try
        {
            if (!this.executor.isShutdown())
            {
                this.executor.shutdown();
            }
        } catch (Exception e)
        {
            Logger.error(e);
        }

    }

    public boolean awaitTermination() throws InterruptedException
    {
        this.executor.shutdown();
        // shutdown lets tasks already queued finish, and the Long.MAX_VALUE timeout makes the wait
        // effectively unbounded.
        return this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
    }

    public Throwable getError()
    {
        return this.error.get();
    }

}
