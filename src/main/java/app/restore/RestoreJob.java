/*
 * Starts a RestoreWorker thread for one collection restore and tracks it through a future that the
 * worker completes. stop only raises a flag, and the worker checks it before submitting each group
 * of documents.
 */
package app.restore;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import app.fetch.DocumentSet;
import app.utils.connman.Connection2;
import t3.utils.context.ConnectionContext;
import app.store.service.StoreException;

public class RestoreJob
{
    CompletableFuture future;
    final ConnectionContext service;
    final Connection2 connection;
    final String database;
    final Connection2 sourceConnection;
    final AtomicBoolean stopRequested = new AtomicBoolean(false);

    public RestoreJob(ConnectionContext service, Connection2 connection, String database, Connection2 sourceConnection)
    {
        this.service = service;
        this.connection = connection;
        this.database = database;
        this.sourceConnection = sourceConnection;
    }

    public CompletableFuture start2(String collection, DocumentSet overwriteIds, DocumentSet ignoreIds, DocumentSet insertIds, long actionId)
    {
        // Each call replaces the future, so isDone and isInProgress then describe the newest run.
        this.future = new CompletableFuture();

        try
        {
            new RestoreWorker(this, "3T::" + RestoreJob.class.getSimpleName(), collection, overwriteIds, ignoreIds, insertIds, actionId).start();
        } catch (StoreException ex)
        {
            // If building the worker's history store fails, the future fails instead of start2
            // throwing.
            this.future.completeExceptionally(ex);
        }

        return this.future;
    }

    public void stop()
    {
        this.stopRequested.set(true);
    }

    public boolean isDone()
    {
        // Also true before start2 has ever been called.
        return this.future == null || this.future.isDone();
    }

    public boolean isInProgress()
    {
        return this.future != null && !this.future.isDone();
    }

}
