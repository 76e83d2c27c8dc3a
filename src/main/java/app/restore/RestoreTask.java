/*
 * Writes one batch of documents to the target collection in a single bulk call with the given
 * conflict mode. On any failure it records the error on its executor, clears the executor's
 * running flag and shuts the pool down, so later restore calls are rejected.
 */
package app.restore;

import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.context.ConnectionContext;
import t3.eldanex.gui.collectionhistory.ConflictResolution;

class RestoreTask implements Runnable
{
    private final ConnectionContext service;
    private final Connection2 connection;
    private final String database;
    private final String collection;
    private final List documents;
    private final ConflictResolution mode;

    final RestoreExecutor owner;

    RestoreTask(RestoreExecutor owner, ConnectionContext service, Connection2 connection, String database, String collection, List documents, ConflictResolution mode)
    {
        this.owner = owner;
        this.service = service;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.documents = documents;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        try
        {
            var result = this.service.getDocsView().bulkWriteDocuments(this.connection, this.database, this.collection, this.documents, this.mode);

            if (!result.wasAcknowledged())
            {
                // Shuts the pool down before throwing, and the catch below also records the error
                // and clears running.
                owner.executor.shutdown();
                throw new RuntimeException("Restore operation failed. Mongoserver didn't acknowledge request " + "for restoring documents.");
            }
        } catch (Exception ex)
        {
            Logger.error(ex);
            // set overwrites any earlier error, so when several tasks fail the last one is kept.
            owner.error.set(ex);
            // Clearing this flag is how RestoreWorker learns after termination that a batch
            // failed.
            owner.running.set(false);
            owner.executor.shutdown();
            // Marks this pool thread as interrupted after the failure has been recorded.
            Thread.currentThread().interrupt();
        }

    }

}
