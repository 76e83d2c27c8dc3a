package t3.utils.collectionview;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.BsonDocument;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.connman.Connection2;

/**
 * Store of the default query of each collection, keyed by connection, database and collection;
 * the defaults are kept in a JSON file in the user's data directory.
 */
public class MenuDropdownListener {

    private final Path file;

    public MenuDropdownListener() {
        this.file = AppPaths.getUserDataFile("collection-default-queries.json");
    }

    /**
     * Stores the query as the collection's default; a null query removes the default.
     */
    public synchronized void store(Connection2 connection, String databaseName, String collectionName,
            CollectionTarget query) {
        BsonDocument all = read();
        String key = key(connection, databaseName, collectionName);
        if (query == null) {
            all.remove(key);
        } else {
            all.put(key, query.getDocument());
        }
        write(all);
    }

    /**
     * Returns the collection's default query, or an empty query when none is stored.
     */
    public synchronized CollectionTarget load(Connection2 connection, String databaseName, String collectionName) {
        BsonDocument all = read();
        String key = key(connection, databaseName, collectionName);
        if (all.isDocument(key)) {
            return new CollectionTarget(all.getDocument(key));
        }
        return CollectionTarget.of("{}", "{}", "{}", 0, 0, false, null);
    }

    private static String key(Connection2 connection, String databaseName, String collectionName) {
        return (connection == null ? "" : String.valueOf(connection.getId())) + "/" + databaseName + "/" + collectionName;
    }

    /** Reads the file each time, so that the stores of the view tabs and the collection tabs agree. */
    private BsonDocument read() {
        if (file != null && Files.isRegularFile(file)) {
            try {
                return BsonDocument.parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Failed to read default queries from {}", file);
            }
        }
        return new BsonDocument();
    }

    private void write(BsonDocument all) {
        if (file == null) {
            return;
        }
        try {
            Files.writeString(file, all.toJson(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warn(e, "Failed to write default queries to {}", file);
        }
    }
}
