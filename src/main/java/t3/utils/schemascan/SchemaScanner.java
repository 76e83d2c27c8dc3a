/*
 * Starts schema scans on a background thread and marks the scanner disabled until a reader
 * callback re-enables it. The query-based scan reads at most briefScanSize documents by descending
 * _id and reports one merged schema through SchemaScanListener. The deprecated live scan walks the
 * collection in _id order through DocumentRetriever, updating a ScanJob as it goes. Each call
 * replaces the stored task and thread with new ones.
 */
package t3.utils.schemascan;

import java.util.Collection;

import org.bson.Document;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.reader.SecurityLinkListener;
import t3.utils.query.model.ParsedQuery;
import app.utils.uuid.ScanOptions;
import t3.utils.scan.ScanJob;

public class SchemaScanner extends t3.utils.scan.SchemaScanner {
    private Thread scanThread = null;
    private Runnable scanTask = null;

    @Override
    public void scan(Connection2 connection, String database, String collection, int briefScanSize, boolean overwriteable, t3.utils.scan.SchemaScanListener callback,
            int maxVarietySize) {
        scan(ParsedQuery.of(connection, database, collection), briefScanSize, overwriteable, callback, maxVarietySize);
    }

    /** Scans the newest documents that the query matches, as much of them as its projection keeps. */
    public void scan(ParsedQuery query, int briefScanSize, boolean overwriteable, t3.utils.scan.SchemaScanListener callback, int maxVarietySize) {
        final Connection2 connection = query.getConnection();
        // With no connection nothing is started, and enabled keeps its current value.
        if (connection == null)
            return;

        // changed when we begin and end scanning
        this.enabled = false;

        // Sorting by descending _id together with the limit keeps only the highest ids; for
        // example, 100 gives the last 100 documents by _id.
        final Document sort = new Document("_id", -1);
        final ParsedQuery cursor = query.sort(sort).withLimit(briefScanSize);

        scanTask = new SecurityLinkListener(connection, cursor,
                new SchemaScanListener(this, overwriteable, maxVarietySize, query.getDatabaseName(), query.getCollectionName(), callback), briefScanSize);

        scanThread = new BackgroundTask(scanTask, "SchemaScannerMongoDB::readAndScanDocuments");
        scanThread.start();
    }

    @Override
    @Deprecated
    public void scan(Connection2 connection, String database, String collection, boolean overwriteable, ScanJob progress, Collection pendingDocs,
            int retryCount, ScanOptions way) {
        // changed when we begin and end scanning
        this.enabled = false;
        final Collection2 batch = new Collection2();
        // LAST_ENTRIES reads from the highest _id down, and any other option reads in ascending
        // order. No limit is set, so the whole collection can be read.
        final Document sort = new Document("_id", way == ScanOptions.LAST_ENTRIES ? -1 : 1);
        final ParsedQuery cursor = ParsedQuery.of(connection, database, collection).sort(sort);

        scanTask = new DocumentRetriever(this, connection, cursor, new ReadCallbackAdapter(this, progress), progress, batch, overwriteable, pendingDocs,
                retryCount);
        this.scanThread = new BackgroundTask(scanTask, "SchemaScannerMongoDB::LiveReadAndScanDocuments");
        this.scanThread.start();
    }
}
