/*
 * Restores a collection from stored history for one action id, reading documents in batches of
 * 1000. Each batch is split into documents to overwrite, documents to insert as new, and plain
 * documents. Ids in ignoreIds that are in neither of the first two sets are dropped. Each
 * non-empty group is submitted to a RestoreExecutor with its own conflict mode, and a pending stop
 * request is checked before each submission. After the last batch the worker waits for all writes
 * and completes the owner's future. It completes normally when no task failed and exceptionally
 * otherwise. Both the executor and the reader are closed by try-with-resources.
 */
package app.restore;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.fetch.DocumentKey;
import app.fetch.DocumentSet;
import app.utils.AppException;
import t3.eldanex.gui.collectionhistory.ConflictResolution;
import t3.db.pool.TokenGenerator;
import app.store.model.HistoryDocument;
import app.store.service.DocumentBatchCursor;
import app.store.service.StoreException;

class RestoreWorker extends Thread
{
    private final DocumentSet overwriteIds;
    private final DocumentSet ignoreIds;
    private final DocumentSet insertIds;
    private final DocumentBatchCursor store;
    private final long actionId;
    private final String collection;

    final RestoreJob owner;

    public RestoreWorker(RestoreJob owner, String name, String collection, DocumentSet overwriteIds, DocumentSet ignoreIds, DocumentSet insertIds, long actionId) throws StoreException
    {
        super(name);
        this.owner = owner;
        this.collection = collection;
        this.overwriteIds = overwriteIds;
        this.ignoreIds = ignoreIds;
        this.insertIds = insertIds;
        this.actionId = actionId;
        // History is read through the source connection, while writes go through the owner's
        // target connection.
        this.store = new DocumentBatchCursor(new TokenGenerator(this.owner.sourceConnection, this.owner.database));
    }

    @Override
    public void run()
    {
        // On an early return, close only shuts the pool down, so tasks already queued still run.
        try (var executor = new RestoreExecutor(this.owner.service, this.owner.connection, this.owner.database, this.collection))
        {
            try (var reader = this.store.openCollection(this.collection, this.actionId))
            {
                while (reader.hasNext())
                {
                    // Each batch of up to 1000 documents becomes at most three restore tasks:
                    // plain, overwrite and insert.
                    var docs = reader.nextBatch(1000);
                    var plainDocuments = new ArrayList<Object>();
                    var overwriteDocuments = new ArrayList<Object>();
                    var insertDocuments = new ArrayList<Object>();

                    // split docs by the collected ids
                    for (var doc : (List<HistoryDocument>) docs)
                    {
                        var document = Document.parse(doc.getContentString());
                        var key = DocumentKey.fromDocument(document);
                        if (this.overwriteIds.contains(key))
                        {
                            overwriteDocuments.add(document);
                        } else if (this.insertIds.contains(key))
                        {
                            insertDocuments.add(document);
                        } else if (!this.ignoreIds.contains(key))
                        {
                            plainDocuments.add(document);
                        }
                    }

                    if (!plainDocuments.isEmpty())
                    {
                        // compareAndSet clears the flag as it consumes the request, so a later
                        // start2 begins unstopped. Tasks already submitted are not withdrawn.
                        if (this.owner.stopRequested.compareAndSet(true, false))
                        {
                            this.owner.future.completeExceptionally(new AppException("Restore process was stopped by user."));
                            return;
                        }

                        // perform restore of remaining docs
                        if (!executor.restore(plainDocuments, ConflictResolution.ABORT))
                        {
                            // restore returns false once a task has shut the pool down. By then
                            // the executor's error is already set.
                            this.owner.future.completeExceptionally(executor.getError());
                            return;
                        }
                    }

                    if (!overwriteDocuments.isEmpty())
                    {
                        if (this.owner.stopRequested.compareAndSet(true, false))
                        {
                            this.owner.future.completeExceptionally(new AppException("Restore process was stopped by user."));
                            return;
                        }

                        // perform restore of overwrite docs
                        if (!executor.restore(overwriteDocuments, ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS))
                        {
                            this.owner.future.completeExceptionally(executor.getError());
                            return;
                        }
                    }

                    if (!insertDocuments.isEmpty())
                    {
                        if (this.owner.stopRequested.compareAndSet(true, false))
                        {
                            this.owner.future.completeExceptionally(new AppException("Restore process was stopped by user."));
                            return;
                        }

                        // perform restore of insert docs
                        if (!executor.restore(insertDocuments, ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS))
                        {
                            this.owner.future.completeExceptionally(executor.getError());
                            return;
                        }
                    }
                }
            }

            // Shuts the pool down and waits for every queued batch to finish.
            executor.awaitTermination();

            // Still true only if no RestoreTask failed, because a failing task clears running.
            if (executor.isRunning())
            {
                // we're done here
                this.owner.future.complete(null);
            } else
            {
                this.owner.future.completeExceptionally(executor.getError());
            }
        } catch (Exception e)
        {
            // Any failure, including one while opening the reader or waiting, fails the future.
            Logger.error(e);
            this.owner.future.completeExceptionally(e);
            Thread.currentThread().interrupt(); // log error and restore interrupt
        }

    }

}
