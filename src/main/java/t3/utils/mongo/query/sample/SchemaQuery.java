package t3.utils.mongo.query.sample;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Sorts;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PreferenceContentProvider;

/**
 * A sample of a collection's documents read through the driver for a schema scan: the first, last
 * or random documents, or all of them, as the scan settings ask.
 */
public class SchemaQuery implements DocumentCursor {

    private final Connection2 connection;

    private final String database;

    private final String collection;

    private final ScanConfig scanConfig;

    private MongoCursor<Document> cursor;

    public SchemaQuery(Connection2 connection, String database, String collection, ScanConfig scanConfig) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.scanConfig = scanConfig;
    }

    @Override
    public void open() {
        int size = scanConfig.getNumDocsToScan();
        List<Bson> pipeline = new ArrayList<>();
        // FULL and DO_NOT_SCAN add no sampling stage, as in MergedCollectionNode.fetch.
        switch (scanConfig.getScanMode()) {
            case RANDOM -> pipeline.add(Aggregates.sample(size));
            case LAST -> {
                pipeline.add(Aggregates.sort(Sorts.descending("_id")));
                pipeline.add(Aggregates.limit(size));
            }
            case FIRST, QUICK -> pipeline.add(Aggregates.limit(size));
            default -> {
            }
        }
        cursor = connection.getDatabase(database).getCollection(collection).aggregate(pipeline).allowDiskUse(true).cursor();
    }

    @Override
    public PreferenceContentProvider iterator() {
        if (cursor == null) open();
        return new PreferenceContentProvider() {
            @Override
            public boolean hasNext() {
                return cursor.hasNext();
            }

            @Override
            public Collection2 next() {
                return DocumentCodec.fromDocument(cursor.next());
            }
        };
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public String toString() {
        return database + "." + collection;
    }
}
