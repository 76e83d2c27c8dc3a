package t3.utils.jobs.transfer.indexes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;
import t3.utils.data.importexport.sink.IndexConflictChecker;
import t3.utils.export.DocumentInsertionMode;

/**
 * Creates indexes, given as the documents that listIndexes returns, on a target collection; the
 * insert mode says what happens to an index whose name the target already has.
 */
public class IndexImporter {

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private final DocumentInsertionMode mode;
    private final IndexConflictChecker conflictChecker = new IndexConflictChecker();

    public IndexImporter(Connection2 connection, String databaseName, String collectionName, DocumentInsertionMode mode) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.mode = mode;
    }

    public IndexConflictChecker getConflictChecker() {
        return conflictChecker;
    }

    /**
     * Creates the indexes in one createIndexes command. With ABORT an existing name fails the
     * import, with OVERWRITE_EXISTING the existing index is dropped first, otherwise it is kept.
     */
    public void importIndexes(List<Document> indexes) {
        MongoDatabase database = connection.getMongoClient().getDatabase(databaseName);
        Set<String> existing = new HashSet<>();
        for (Document index : database.getCollection(collectionName).listIndexes()) {
            existing.add(index.getString("name"));
        }
        List<Document> specs = new ArrayList<>();
        for (Document index : indexes) {
            String name = index.getString("name");
            if (existing.contains(name)) {
                if (mode == DocumentInsertionMode.ABORT) {
                    throw new IllegalStateException("Index " + name + " already exists on " + databaseName + "." + collectionName);
                } else if (mode == DocumentInsertionMode.OVERWRITE_EXISTING) {
                    database.getCollection(collectionName).dropIndex(name);
                } else {
                    Logger.info("Keeping existing index " + name);
                    continue;
                }
            }
            Document spec = new Document(index);
            // Fields that describe the source index, not how to build one.
            spec.remove("ns");
            spec.remove("v");
            specs.add(spec);
        }
        if (!specs.isEmpty()) {
            database.runCommand(new Document("createIndexes", collectionName).append("indexes", specs));
        }
    }
}
