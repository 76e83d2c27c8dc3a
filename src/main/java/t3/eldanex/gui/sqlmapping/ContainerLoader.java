package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import t3.utils.data.query.presets.Preset;
import t3.utils.mongo.DocumentCodec;
import t3.utils.sqlexport.source.ColumnDef;
import t3.utils.sqlexport.source.ContainerType;

/**
 * Reads a sample of the migration's source collection or view from MongoDB, for the mapping and the
 * results panel of the migration panel.
 */
class ContainerLoader {

    private static final int DEFAULT_SAMPLE_SIZE = 50;

    final MigrationPanel owner;

    ContainerLoader(MigrationPanel owner) {
        this.owner = owner;
    }

    /** The sampled documents, or none without a connection or when the read fails. */
    List loadContainers(Connection2 connection, String database, String collection, String presetName, Preset preset) {
        if (connection == null || database == null || collection == null) {
            return Collections.emptyList();
        }
        try {
            return readSample(connection.getDatabase(database), collection, DEFAULT_SAMPLE_SIZE);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not read documents of {}.{}", database, collection);
            return Collections.emptyList();
        }
    }

    /**
     * Reads up to limit documents in the background and hands the source (its name and whether it
     * is a collection or a view) and the documents to the callback; nothing is handed on a failure.
     */
    void loadContainersAsync(Connection2 connection, String database, String collection, int limit,
            BiConsumer<ColumnDef, List> callback, String presetName, Preset preset) {
        new BackgroundTask(() -> {
            try {
                MongoDatabase db = connection.getDatabase(database);
                List documents = readSample(db, collection, limit);
                callback.accept(new ColumnDef(collection, containerType(db, collection)), documents);
            } catch (RuntimeException e) {
                Logger.warn(e, "Could not read documents of {}.{}", database, collection);
            }
        }, "Migration To SQL: Load Sample").start();
    }

    private static List readSample(MongoDatabase db, String collection, int limit) {
        List result = new ArrayList();
        try (MongoCursor<Document> cursor = db.getCollection(collection).find().limit(limit).iterator()) {
            while (cursor.hasNext()) {
                result.add(DocumentCodec.fromDocument(cursor.next()));
            }
        }
        return result;
    }

    private static ContainerType containerType(MongoDatabase db, String collection) {
        Document info = db.listCollections().filter(new Document("name", collection)).first();
        return info != null && "view".equals(info.getString("type")) ? ContainerType.VIEW : ContainerType.COLLECTION;
    }
}
