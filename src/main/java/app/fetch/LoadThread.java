/*
 * Runs on a daemon thread and converts one slice of diff entries into comparison results. Each
 * entry's document pair is read from the cache when present. Otherwise the changed document is
 * fetched from the target and the original from the history store. The two are then compared using
 * the owner's ignored fields. The future gets the full result list, or fails on the first error or
 * on cancellation, and running reports whether run is still executing.
 */
package app.fetch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.DocComparator;
import app.compare.ui.DocumentPair;
import app.compare.ui.DocumentResult;
import app.diff.rows.DiffEntry;
import app.utils.AppException;
import app.store.service.StoreException;

class LoadThread extends Thread
{
    /**
     * Set by interrupt and checked before each entry is converted.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final int offset;
    private final int limit;
    private final List documents;
    private final CompletableFuture future;
    private final DocumentCache cache;

    final HistoryLoader owner;

    public LoadThread(HistoryLoader owner, int offset, int limit, List documents, DocumentCache cache, CompletableFuture future)
    {
        this.owner = owner;
        // Daemon, so a load still in progress does not keep the JVM alive at exit.
        this.setDaemon(true);
        this.setName("3T::" + LoadThread.class.getSimpleName());
        this.offset = offset;
        this.limit = limit;
        this.documents = documents;
        this.future = future;
        this.cache = cache;
    }

    @Override
    public void run()
    {
        this.running.set(true);
        try
        {
            List<DocumentResult> results = new ArrayList<>();
            // subList throws if offset is negative or past the list size; that exception reaches
            // the catch and fails the future.
            var subList = this.documents.subList(this.offset, Math.min(this.offset + this.limit, this.documents.size()));
            for (var item : subList)
            {
                if (this.cancelled.get())
                {
                    // Cancellation ends as an exceptional completion; the results built so far are
                    // discarded.
                    throw new AppException("Canceled by user");
                }

                results.add(convertDocument((DiffEntry)item));
            }
            future.complete(results);
        } catch (Exception e)
        {
            Logger.error(e);
            future.completeExceptionally(e);
            // Using super bypasses the overriding interrupt below, so this sets the thread's
            // actual interrupt status instead of the cancel flag.
            super.interrupt();
        } finally
        {
            this.running.set(false);
        }

    }

    private DocumentResult convertDocument(DiffEntry diff) throws StoreException
    {
        Document orig, changed;
        DocComparator comparator = new DocComparator(owner.config);
        // The diff's left value is used as the document id for the cache and for both fetches.
        Object docId = diff.getLeftValue();
        DocumentKey key = DocumentKey.of(docId);
        
        // The cache is only read here; nothing in this method adds fetched pairs to it.
        if (cache.contains(key)) // fetch from cache
        {
            changed = cache.getCurrent(key);
            orig = cache.getOriginal(key);
        } else
        {
            changed = comparator.fetchDocument(docId, owner.config.getTargetConfig(), owner.connection);
            // The history lookup uses the id's string form, while the target fetch uses the raw id
            // object.
            orig = loadDocument(docId.toString());
        }

        return comparator.compare(new DocumentPair(orig, changed), diff, owner.settings);
    }

    private Document loadDocument(String docId) throws StoreException
    {
        try
        {
            // A missing history entry becomes a RuntimeException, which the catch below wraps.
            var historyDoc = owner.store.getDocument(owner.collection, docId).orElseThrow(() -> new RuntimeException("No such document with id: " + docId + " in collection " + "history"));
            return Document.parse(historyDoc.getContentString());
        }catch(Exception ex)
        {
            // Wraps the cause when there is one, so the underlying failure is reported instead of
            // its wrapper.
            throw new StoreException(ex.getCause() != null ? ex.getCause() : ex);
        }
    }

    @Override
    public void interrupt()
    {
        // Only flags cancellation. The thread's interrupt status is left unset, so a call that is
        // blocking is not woken.
        this.cancelled.set(true);
    }

    public boolean isRunning()
    {
        return this.running.get();
    }

}
