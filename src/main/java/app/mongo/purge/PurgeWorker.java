/*
 * Starts a single PurgeTask and provides the Mongo delete and batch-conversion steps that the task
 * calls for each batch. start registers a shutdown hook that sets the task's cancel flag, and it
 * returns the future the task completes.
 */
package app.mongo.purge;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.configuration.CodecRegistry;

import app.sync.TaskResult;
import app.store.model.HistoryDocument;
import app.utils.AppInfo;
import app.utils.connman.Connection2;

public class PurgeWorker {

    private PurgeTask task = null;

    /**
     * Schedules deletion of documents matching the given query.
     * 
     * @param q          Query selecting documents to delete
     * @param connection Connection to Mongo database
     * @param db         Database id
     * @param groupName  Name of collection to delete documents from
     * 
     * @return future holding result of deletion task
     */
    public CompletableFuture<TaskResult> start(
            Document q,
            Connection2 connection,
            String db,
            String groupName) {

        // Each worker runs at most one task; a second call throws before anything is started.
        if (this.task != null)
            throw new RuntimeException(
                    "This worker is not supposed to be called several times.");

        AppInfo.addShutdownHook(
                () -> cancelWorker());

        CompletableFuture<TaskResult> cc = new CompletableFuture<>();

        this.task = new PurgeTask(
                this,
                "3T::" + PurgeWorker.class.getSimpleName(),
                q,
                connection,
                db,
                groupName,
                cc);

        this.task.start();
        return cc;
    }

    private void cancelWorker() {
        if (this.task != null)
            this.task.interrupt();
    }

    /**
     * Deletes every document whose _id is in ids. A failure comes back as an error TaskResult
     * instead of being thrown, so PurgeTask inspects hasError.
     */
    final TaskResult deleteDocuments(
            Connection2 connection,
            String db,
            String collection,
            List ids) {
        try {

            Document q = new Document("_id",
                    new Document("$in", ids));
            DeleteResult dr = collection(connection, db, collection).deleteMany(q);
            return new TaskResult(dr);
        } catch (Exception x) {

            return new TaskResult(x);
        }
    }

    private MongoCollection collection(
            Connection2 connection,
            String db,
            String collection) {
        return connection
                .getDatabase(db)
                .getCollection(collection);
    }

    /**
     * Converts each Mongo document into a HistoryDocument holding the session start, the id as a
     * string, the session time and its JSON. The raw _id value goes into ids, so the $in delete
     * matches the stored type, such as an ObjectId rather than its string.
     */
    final DeleteBatch toBatch(
            long sessionStart,
            LocalDateTime sessionLocalTime,
            Collection documents) {

        CodecRegistry codecRegistry = MongoClientSettings.getDefaultCodecRegistry();
        // JSON encoding uses the driver's default codec registry, and a new codec is built on
        // every call.
        DocumentCodec codec = new DocumentCodec(
                codecRegistry,
                new BsonTypeClassMap());

        DeleteBatch b = new DeleteBatch();
        for (Document d : (Collection<Document>)documents) {

            HistoryDocument dd = new HistoryDocument(
                    sessionStart,
                    d.get("_id").toString(),
                    sessionLocalTime,
                    d.toJson(codec));

            b.add(d.get("_id"), dd);
        }

        return b;
    }
}
