package t3.utils.docs.loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;

/**
 * Loads a few documents of a collection on a background thread, either the first ones or a random
 * sample, and hands them, as the children of one container, to a callback.
 */
public class DocumentLoader {

    /**
     * @param connection the connection to read from
     * @param databaseName the database of the collection
     * @param collectionName the collection to read
     * @param count how many documents to load at most
     * @param sample true for a random sample, false for the first documents in natural order
     * @param callback receives the loaded documents and whether the load was cancelled by a failure
     */
    public void load(Connection2 connection, String databaseName, String collectionName, int count,
                     boolean sample, BiConsumer<Collection2, Boolean> callback) {
        Thread worker = new Thread(() -> {
            try {
                MongoCollection<Document> collection =
                        connection.getDatabase(databaseName).getCollection(collectionName);
                List<Document> documents = new ArrayList<>();

                if (sample) {
                    collection.aggregate(Arrays.asList(Aggregates.sample(count))).into(documents);
                } else {
                    collection.find().limit(count).into(documents);
                }
                Collection2 result = new Collection2();

                for (Document document : documents) {
                    result.appendChild(DocumentCodec.fromDocument(document));
                }
                callback.accept(result, false);
            } catch (Exception e) {
                Logger.warn(e, "Failed to load documents of {}.{}", databaseName, collectionName);
                callback.accept(null, true);
            }
        }, "Document loader");
        worker.setDaemon(true);
        worker.start();
    }
}
