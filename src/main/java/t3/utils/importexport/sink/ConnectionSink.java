package t3.utils.importexport.sink;

import java.util.ArrayList;

import org.bson.Document;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.document.Collection2;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.export.CollectionMode;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.mongo.DocumentCodec;

/**
 * Writes the documents of an import or copy into a MongoDB collection. With
 * DROP_EXISTING_COLLECTION the collection is dropped first; a collection that does not exist is
 * created, so that an empty source makes it too. The insertion mode decides what a document whose
 * _id the collection already holds does (by default the write fails).
 */
public class ConnectionSink implements Sink {

    private final ConnectionProvider provider;
    private final String databaseName;
    private final String collectionName;
    private final CollectionMode mode;
    private final DocumentInsertionMode insertionMode;
    private final boolean newIds;
    private MongoCollection<Document> collection;

    public ConnectionSink(ConnectionProvider provider, String databaseName, String collectionName, CollectionMode mode) {
        this(provider, databaseName, collectionName, mode, DocumentInsertionMode.ABORT, false);
    }

    /**
     * With newIds every document is inserted without its _id, so the server gives it a new one.
     */
    public ConnectionSink(ConnectionProvider provider, String databaseName, String collectionName, CollectionMode mode,
            DocumentInsertionMode insertionMode, boolean newIds) {
        this.provider = provider;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.mode = mode;
        this.insertionMode = insertionMode;
        this.newIds = newIds;
    }

    @Override
    public void open() {
        MongoDatabase database;
        try {
            database = provider.getConnection().getDatabase(databaseName);
            collection = database.getCollection(collectionName);
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't connect to " + describe(), e);
        }
        if (mode == CollectionMode.DROP_EXISTING_COLLECTION) {
            collection.drop();
        }
        if (!database.listCollectionNames().into(new ArrayList<>()).contains(collectionName)) {
            database.createCollection(collectionName);
        }
    }

    @Override
    public void write(Collection2 d, ProgressCallback cb) {
        Document document = DocumentCodec.toDocument(d);
        Object id = document.get("_id");
        if (newIds) {
            document.remove("_id");
            collection.insertOne(document);
        } else if (insertionMode == DocumentInsertionMode.OVERWRITE_EXISTING && id != null) {
            collection.replaceOne(Filters.eq("_id", id), document, new ReplaceOptions().upsert(true));
        } else {
            try {
                collection.insertOne(document);
            } catch (MongoWriteException e) {
                if (insertionMode != DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH
                        || e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
                    throw e;
                }
                document.remove("_id");
                collection.insertOne(document);
            }
        }
        if (cb != null) {
            cb.advance(1);
        }
    }

    @Override
    public void close() {
        collection = null;
        provider.release();
    }

    @Override
    public String describe() {
        return databaseName + "." + collectionName;
    }
}
