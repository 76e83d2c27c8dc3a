/*
 * Matches stored history documents against a live target collection on a background thread and
 * publishes the outcome through a shared future. run reads history records in batches of 1000 and
 * parses each into a BSON document keyed by its _id text. It then queries the target collection
 * for matches and pairs each hit with its source by removing it from the batch map. Matched pairs
 * go into a DocumentSet, a DocumentCache and a deduplicated row set on a new ComparisonJob. The
 * future ends with that job, with the thrown exception, or with an AppException when cancelled.
 */
package app.sync;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.bson.conversions.Bson;

import t3.compare.DiffQueryBuilder;
import app.compare.ComparisonConfig;
import app.compare.ComparisonJob;
import t3.compare.model.rows.RowCollector;
import t3.db.pool.RowBatchReader;
import t3.db.pool.TokenGenerator;
import app.store.service.DocumentBatchCursor;
import app.store.model.HistoryDocument;
import app.fetch.DocumentCache;
import app.fetch.DocumentKey;
import app.fetch.DocumentSet;
import app.utils.AppException;
import t3.utils.mongo.DocumentCodec;
import t3.utils.extjson.JsonParser2;
import app.utils.connman.Connection2;
import t3.utils.jsoneditor.JsonValidationException;

public class ComparisonWorker extends Thread {
    private final ComparisonConfig spec;
    private final MongoClient mongoClient;
    private final CompletableFuture future;
    private final String collectionName;
    private final String historyName;
    private final long timeoutMillis;
    /**
     * Volatile because another thread sets it through interrupt while run reads it.
     */
    private volatile boolean cancelled = false;
    private final Connection2 connectionRef;
    final ComparisonTask owner;

    public ComparisonWorker(ComparisonTask owner, String name, ComparisonConfig spec, MongoClient mongoClient, CompletableFuture future, String collectionName,
                            Connection2 connectionRef, String historyName, long timeoutMillis) {
        super(name);
        this.owner = owner;
        // A daemon thread, so an unfinished comparison does not keep the JVM alive at exit.
        setDaemon(true);
        this.spec = spec;
        this.mongoClient = mongoClient;
        this.future = future;
        this.collectionName = collectionName;
        this.connectionRef = connectionRef;
        this.historyName = historyName;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
        try {
            // LinkedHashSet drops duplicate rows and keeps first-seen order.
            Set<Object> rows = new LinkedHashSet<>();
            final RowCollector rowCollector = new RowCollector();
            ComparisonJob context = new ComparisonJob(spec);
            DocumentSet documentSet = DocumentSet.empty();
            DocumentCache documentCache = new DocumentCache();
            MongoCollection<Document> targetCollection = getCollection2(mongoClient,
                    spec.getTargetConfig().getDatabaseName(), spec.getTargetConfig().getCollectionName());
            // The source filter is parsed once and reused in every batch query; invalid JSON fails
            // the whole run through the catch below.
            org.bson.Document fromCond = parseDocument(spec.getSourceConfig().getFilter());

            // try-with-resources closes the reader on every exit, including the cancel return.
            try (RowBatchReader reader = new DocumentBatchCursor(
                    new TokenGenerator(connectionRef, collectionName)).openCollection(historyName, timeoutMillis)) {

                while (reader.hasNext()) {
                    // Cancellation is checked once per batch, so a batch already being matched
                    // runs to completion.
                    if (cancelled) {
                        future.completeExceptionally(new AppException("ComparisonCollectionHistoryDocumentsTask closed by user"));
                        return;
                    }

                    List<HistoryDocument> batch = reader.nextBatch(1000);
                    Map<String, org.bson.Document> tmpIds = new HashMap<>();
                    for (HistoryDocument doc : batch) {
                        org.bson.Document historyDoc = org.bson.Document.parse(doc.getContentString());
                        // When two records in one batch share the same _id text, only the later
                        // one is kept.
                        tmpIds.put(historyDoc.get("_id").toString(), historyDoc);
                    }

                    Bson toCond = DiffQueryBuilder.buildQuery(tmpIds.values(),
                            fromCond,
                            spec.getEffectiveMatchFields(),
                            spec.isTreatNullAsMissing());
                    FindIterable<org.bson.Document> iterable = targetCollection.find(toCond);

                    MongoCursor<org.bson.Document> cursor = iterable.cursor();
                    while (cursor.hasNext()) {
                        final org.bson.Document targetDoc = cursor.next();
                        // remove both finds the source and consumes it, so a second target
                        // document with the same _id text is skipped. Targets with no source in
                        // this batch are skipped too.
                        org.bson.Document sourceDoc = tmpIds.remove(targetDoc.get("_id").toString());
                        if (sourceDoc == null) {
                            continue;
                        }
                        DocumentKey documentKey = DocumentKey.fromDocument(sourceDoc);
                        documentSet.add(documentKey);
                        documentCache.put2(documentKey, sourceDoc, targetDoc);

                        rows.addAll(rowCollector.collect(sourceDoc, targetDoc));
                    }
                }
            }

            // The id collections are set empty; this run reports only through the document set,
            // the cache and the rows.
            context.setIdenticalIds(new HashSet<>());
            context.setDifferingIds(new HashSet<>());
            context.setSourceIds(new ArrayList<>());
            context.setDocumentSet(documentSet);
            context.setDocumentCache(documentCache);
            context.setDiffRows(new LinkedList<>(rows));
            future.complete(context);
        } catch (Exception e) {
            future.completeExceptionally(e);
            // Because interrupt is overridden, this only sets cancelled; the future has already
            // failed at this point.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Replaces Thread.interrupt: every call, from stopWorker or from run's catch, only sets
     * cancelled and never sets the thread's interrupt status, so blocking driver calls are not
     * woken.
     */
    @Override
    public void interrupt() {
        cancelled = true;
    }

    private org.bson.Document parseDocument(String filterQuery) throws JsonValidationException {
        return DocumentCodec.toDocument(new JsonParser2().parse(filterQuery, false));
    }

    private MongoCollection<Document> getCollection2(MongoClient mongoClient, String databaseName, String collectionName) {
        MongoDatabase database = mongoClient.getDatabase(databaseName);
        return database.getCollection(collectionName);
    }
}
