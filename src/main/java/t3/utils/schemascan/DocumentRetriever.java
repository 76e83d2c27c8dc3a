/*
 * Feeds each document read from the cursor into a shared schema batch, counting it on the scanner
 * and reporting the batch to the scan job after every document. Before any reading, run merges the
 * pending schemas into the batch. If the batch is then unmodified, the first retryCount documents
 * are read without checking for cancellation. Merges and reports happen while holding the job's
 * result object as a lock, so other code locked on that object sees whole updates.
 */
package t3.utils.schemascan;

import java.util.Collection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.DocsQuery;
import t3.utils.scan.ScanJob;

class DocumentRetriever extends DocumentReader {
    final ScanJob tracker;
    int skipCount = 0;
    final Collection2 batch;
    final boolean overwrite;
    final Collection pendingDocs;
    final int retryCount;
    final SchemaScanner scanner;

    DocumentRetriever(SchemaScanner scanner, Connection2 connection, DocsQuery cursor, ReadCallback callback, ScanJob tracker, Collection2 batch,
            boolean overwrite, Collection pendingDocs, int retryCount) {
        super(connection, cursor, callback);
        this.scanner = scanner;
        this.tracker = tracker;
        this.batch = batch;
        this.overwrite = overwrite;
        this.pendingDocs = pendingDocs;
        this.retryCount = retryCount;
    }

    @Override
    protected void handleDocument(Collection2 c, Document doc) {
        if (c == null)
            c = DocumentCodec.fromDocument(doc);

        // Locking on tracker.getResult() makes the merge, the counter increment and the report one
        // step for other code locked on the same object.
        synchronized (tracker.getResult()) {
            if (c != null)
                SchemaScanner.mergeInto(batch, c, overwrite);
            scanner.count++;
            tracker.onResult(batch);
        }

        super.handleDocument(c, doc);
    }

    @Override
    protected boolean shouldStop() throws InterruptedException {
        // shouldStop runs once per document, and each call made while skipCount is positive uses
        // up one retry. With retryCount 3, the first three documents are read even if the job is
        // cancelled.
        if (skipCount > 0) {
            skipCount--;
            return false;
        }
        return tracker.isCancelled();
    }

    @Override
    public void run() {
        tracker.setPaused(true);
        try {
            if (pendingDocs != null && !pendingDocs.isEmpty()) {
                synchronized (tracker.getResult()) {
                    for (final Collection2 pending : (Collection<Collection2>) pendingDocs) {
                        SchemaScanner.mergeInto(batch, pending, overwrite);
                    }
                    tracker.onResult(batch);
                }
            }
            if (!batch.isModified()) {
                skipCount = retryCount;
            }
            if (skipCount > 0 || tracker.isPaused()) {
                super.run();
            } else {
                tracker.setCancelled(false);
            }
        } catch (final Exception e) {
            Logger.error(e, "Problem with DocumentRetriever");
        }
        tracker.setPaused(false);
    }

}
