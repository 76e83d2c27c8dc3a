package app.mongo.purge;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * Iterates over Mongo documents matching specified criteria.
 */
public class DocumentCursor implements Closeable {

    private final MongoCursor cursor;
    /**
     * Volatile because stop() may be called from another thread, such as a future callback.
     */
    private volatile boolean stopped = false;

    public DocumentCursor(MongoDatabase database,
            Document filter,
            String collection) {

        // The server is asked for batches of 10,000 documents, whatever size nextBatch is called
        // with.
        this.cursor =
                database
                        .getCollection(collection)
                        .find(filter)
                        .batchSize(10_000).
                        cursor();
    }

    /** Checks if there are more documents to hand over to caller. */
    public boolean hasNext() {
        // After stop() this returns false even when the server cursor still has documents.
        return cursor.hasNext() && !stopped;
    }

    /** Collects up to `maxSize` documents and returns them in a list. */
    public List nextBatch(int maxSize) {

        List list = new ArrayList();
        // Ignores the stop flag; returns an empty list when the cursor is exhausted or maxSize is
        // zero or less.
        while (cursor.hasNext() &&
                list.size() < maxSize) {

            Document next = (Document)cursor.next();
            list.add(next);
        }
        return list;
    }

    @Override
    public void close() {

        this.cursor.close();
    }

    public void stop() {
        this.stopped = true;
    }
}
