package t3.utils.querying.pipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationStrength;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.WriteModel;

import app.utils.connman.Connection2;
import t3.utils.extjson.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.QueryCriteria;
import t3.utils.query.QueryOptions;
import t3.utils.query.QueryProjection;

/**
 * Runs queries on a collection through the driver and keeps their documents in their
 * QueryCriteria; the apply methods write to the collection and re-read the documents held.
 */
public class QueryPipeline {

    private static final Collation CASE_INSENSITIVE = Collation.builder().locale("en")
            .collationStrength(CollationStrength.SECONDARY).build();

    /** Criteria whose asynchronous run has not finished yet. */
    private final Set<QueryCriteria> running = ConcurrentHashMap.newKeySet();

    /** Runs the find and puts the page it returns at offset of the criteria's documents; true when it found any. */
    public boolean runQuery(Connection2 connection, String collection, String database, QueryCriteria criteria,
            String sort, int skip, int limit, QueryProjection projection, int offset) {
        return find(connection, collection, database, criteria, parse(sort), skip, limit, projection, false, null,
                offset);
    }

    /** Starts runQuery on a background thread; false when a run of the same criteria is still going. */
    public boolean runQueryAsync(Connection2 connection, String collection, String database,
            QueryCriteria criteria, String sort, int skip, int limit, QueryProjection projection, int offset) {
        return async(criteria, database, collection,
                () -> runQuery(connection, collection, database, criteria, sort, skip, limit, projection, offset));
    }

    /** As runQuery when sendToServer is set; otherwise the query is not run and the result is false. */
    public boolean runQueryFiltered(Connection2 connection, String collection, String database,
            QueryCriteria criteria, String sort, boolean sendToServer, int skip, int limit,
            QueryProjection projection, int offset) {
        return sendToServer
                && runQuery(connection, collection, database, criteria, sort, skip, limit, projection, offset);
    }

    public boolean runQueryFilteredAsync(Connection2 connection, String collection, String database,
            QueryCriteria criteria, String sort, boolean sendToServer, int skip, int limit,
            QueryProjection projection, int offset) {
        return sendToServer && runQueryAsync(connection, collection, database, criteria, sort, skip, limit,
                projection, offset);
    }

    /** Applies the update document to the documents of the given ids that match the criteria. */
    public void applyQueryList(Connection2 connection, String collection, String database, QueryCriteria criteria,
            List ids, String update) {
        MongoCollection<Document> coll = connection.getDatabase(database).getCollection(collection);
        coll.updateMany(Filters.and(criteria.getFilter(), Filters.in("_id", ids)), parse(update));
        refresh(coll, criteria, null);
    }

    public void applyQueryBatch(Connection2 connection, String collection, String database, QueryCriteria criteria,
            List changes) {
        applyQueryBatchFlags(connection, collection, database, criteria, changes, true, true);
    }

    /**
     * Writes the changes (driver write models) in one bulk write, in order when preserveOrder is
     * set; without preserveCase the documents held are re-read with a case-insensitive match.
     */
    public void applyQueryBatchFlags(Connection2 connection, String collection, String database,
            QueryCriteria criteria, List changes, boolean preserveOrder, boolean preserveCase) {
        MongoCollection<Document> coll = connection.getDatabase(database).getCollection(collection);
        if (!changes.isEmpty()) {
            coll.bulkWrite((List<WriteModel<Document>>)changes, new BulkWriteOptions().ordered(preserveOrder));
        }
        refresh(coll, criteria, preserveCase ? null : CASE_INSENSITIVE);
    }

    public void applyQueryOptions(Connection2 connection, String collection, String database,
            QueryCriteria criteria, QueryOptions options) {
        find(connection, collection, database, criteria, options.getSort(), options.getSkip(), options.getLimit(),
                options.getProjection(), options.isAllowDiskUse(), null, 0);
    }

    /** Writes the documents the query finds to the output collection of the same database. */
    public void applyQueryOptionsTo(Connection2 connection, String collection, String database,
            QueryCriteria criteria, QueryOptions options, String outputCollection) {
        List<Bson> stages = new ArrayList<>();
        stages.add(Aggregates.match(criteria.getFilter()));
        if (options.getSort() != null && !options.getSort().isEmpty()) {
            stages.add(Aggregates.sort(options.getSort()));
        }
        if (options.getSkip() > 0) {
            stages.add(Aggregates.skip(options.getSkip()));
        }
        if (options.getLimit() > 0) {
            stages.add(Aggregates.limit(options.getLimit()));
        }
        if (options.getProjection() != null && !options.getProjection().toDocument().isEmpty()) {
            stages.add(Aggregates.project(options.getProjection().toDocument()));
        }
        stages.add(Aggregates.out(outputCollection));
        connection.getDatabase(database).getCollection(collection).aggregate(stages)
                .allowDiskUse(options.isAllowDiskUse()).toCollection();
    }

    /** Runs the query with its options, tagged with the connection id as the server's comment. */
    public boolean runQueryOptions(Connection2 connection, String collection, String database,
            QueryCriteria criteria, QueryOptions options, String connectionId) {
        return find(connection, collection, database, criteria, options.getSort(), options.getSkip(),
                options.getLimit(), options.getProjection(), options.isAllowDiskUse(), connectionId, 0);
    }

    public void resetQuery(QueryCriteria criteria) {
        criteria.reset();
    }

    private static boolean find(Connection2 connection, String collection, String database, QueryCriteria criteria,
            Document sort, int skip, int limit, QueryProjection projection, boolean allowDiskUse, String comment,
            int offset) {
        FindIterable<Document> find = connection.getDatabase(database).getCollection(collection)
                .find(criteria.getFilter()).skip(Math.max(skip, 0)).limit(Math.max(limit, 0));
        if (sort != null) {
            find.sort(sort);
        }
        if (projection != null) {
            find.projection(projection.toDocument());
        }
        if (allowDiskUse) {
            find.allowDiskUse(true);
        }
        if (comment != null) {
            find.comment(comment);
        }
        List<Document> page = find.into(new ArrayList<>());
        criteria.setDocuments(offset, page);
        return !page.isEmpty();
    }

    /** Re-reads the documents that the criteria holds, in their order; those no longer matching drop out. */
    private static void refresh(MongoCollection<Document> coll, QueryCriteria criteria, Collation collation) {
        List<Object> ids = criteria.getDocuments().stream().map(d -> d.get("_id")).toList();
        if (ids.isEmpty()) {
            return;
        }
        FindIterable<Document> find = coll.find(Filters.and(criteria.getFilter(), Filters.in("_id", ids)));
        if (collation != null) {
            find.collation(collation);
        }
        Map<Object, Document> byId = new HashMap<>();
        find.forEach(d -> byId.put(d.get("_id"), d));
        criteria.setDocuments(0, ids.stream().map(byId::get).filter(Objects::nonNull).toList());
    }

    private boolean async(QueryCriteria criteria, String database, String collection, Runnable run) {
        if (!running.add(criteria)) {
            return false;
        }
        Thread thread = new Thread(() -> {
            try {
                run.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Query on {}.{} failed", database, collection);
            } finally {
                running.remove(criteria);
            }
        }, "Query pipeline");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** Parses shell-style JSON text; blank text gives null. */
    private static Document parse(String json) {
        if (json == null || json.isBlank()) {
            return null;
        }
        try {
            return DocumentCodec.toDocument(JsonParser2.parse(json, false, true));
        } catch (JsonValidationException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
