package t3.utils.mongo.operators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import app.utils.CompletionItem;
import app.utils.connman.Connection2;
import t3.utils.connman.version.SemanticVersion;

/**
 * The database, collection and field names of one connection that code completion proposes. Names
 * are read from the server on first use and kept until they expire; "db" stands for the shell's
 * current database.
 */
public class SchemaCache {
    private static final String CURRENT_DB = "db";
    private static final long EXPIRY_MILLIS = 60_000;
    private static final int SAMPLE_SIZE = 20;

    private final Connection2 connection;
    private final Supplier<String> currentDatabase;
    private volatile List<CompletionItem> databases;
    private final Map<String, List<CompletionItem>> collections = new ConcurrentHashMap<>();
    private final Map<String, List<CompletionItem>> fields = new ConcurrentHashMap<>();
    private volatile long loadedAt = System.currentTimeMillis();

    /**
     * @param currentDatabase gives the name of the database that "db" stands for
     */
    public SchemaCache(Connection2 connection, Supplier<String> currentDatabase) {
        this.connection = connection;
        this.currentDatabase = currentDatabase;
    }

    /** Drops the cached names; with ifExpired, only once they are older than the expiry time. */
    public void refresh(boolean ifExpired) {
        if (ifExpired && System.currentTimeMillis() - loadedAt < EXPIRY_MILLIS) {
            return;
        }
        databases = null;
        collections.clear();
        fields.clear();
        loadedAt = System.currentTimeMillis();
    }

    /** Drops the cached collection names of a database and the field names of one of its collections. */
    public void invalidate(String database, String collection) {
        collections.remove(database);
        fields.remove(database + "." + collection);
    }

    public List<CompletionItem> getDatabases() {
        List<CompletionItem> result = databases;
        if (result == null) {
            result = new ArrayList<>();
            try {
                for (String name : connection.getDatabaseNames()) {
                    result.add(new CompletionItem(name, "database"));
                }
            } catch (MongoException e) {
                Logger.warn(e, "Could not list databases for code completion");
            }
            databases = result;
        }
        return result;
    }

    /** The collections of the database that the given root identifier, such as db, stands for. */
    public List<CompletionItem> getCollections(String argument) {
        return getDatabaseMembers(databaseOf(argument));
    }

    /** The collections of the database of the given name. */
    public List<CompletionItem> getDatabaseMembers(String database) {
        if (database == null) {
            return Collections.emptyList();
        }
        return collections.computeIfAbsent(database, this::loadCollections);
    }

    /** The fields of the collection that a root identifier names, in the current database. */
    public List<CompletionItem> getFields(String collection) {
        return getSiblingFieldsOf(databaseOf(CURRENT_DB), collection);
    }

    /** The fields of a collection of the database that the given root identifier stands for. */
    public List<CompletionItem> getFieldsOf(String argument, String collection) {
        return getSiblingFieldsOf(databaseOf(argument), collection);
    }

    /** The fields of a collection of the database of the given name. */
    public List<CompletionItem> getSiblingFieldsOf(String database, String collection) {
        if (database == null || collection == null) {
            return Collections.emptyList();
        }
        return fields.computeIfAbsent(database + "." + collection, key -> loadFields(database, collection));
    }

    /** The server version behind the given database; every database of a connection shares it. */
    public SemanticVersion getVersionFor(String database) {
        return connection.hasServerVersion() ? connection.getServerVersion() : null;
    }

    /**
     * Groups dotted field names by the path before their last part, as in "" for "a" and "a.b" for
     * "a.b.c", each holding the last parts.
     */
    public static Map<String, List<CompletionItem>> toMap(List fieldItems) {
        Map<String, List<CompletionItem>> map = new LinkedHashMap<>();
        if (fieldItems == null) {
            return map;
        }
        for (Object o : fieldItems) {
            CompletionItem item = (CompletionItem) o;
            String path = item.getName();
            int dot = path.lastIndexOf('.');
            String parent = dot < 0 ? "" : path.substring(0, dot);
            String name = dot < 0 ? path : path.substring(dot + 1);
            map.computeIfAbsent(parent, k -> new ArrayList<>()).add(new CompletionItem(name, item.getType()));
        }
        return map;
    }

    private String databaseOf(String argument) {
        return CURRENT_DB.equals(argument) ? currentDatabase.get() : null;
    }

    private List<CompletionItem> loadCollections(String database) {
        List<CompletionItem> result = new ArrayList<>();
        try {
            for (Document info : connection.getDatabase(database).listCollections()) {
                String type = "timeseries".equals(info.getString("type")) ? "collection-timeseries-name" : "collection-name";
                result.add(new CompletionItem(info.getString("name"), type));
            }
        } catch (MongoException e) {
            Logger.warn(e, "Could not list collections of " + database + " for code completion");
        }
        return result;
    }

    /** The dotted paths of the fields found in a sample of the collection's documents. */
    private List<CompletionItem> loadFields(String database, String collection) {
        Set<String> paths = new LinkedHashSet<>();
        try {
            for (Document doc : connection.getDatabase(database).getCollection(collection).find().limit(SAMPLE_SIZE)) {
                collectPaths("", doc, paths);
            }
        } catch (MongoException e) {
            Logger.warn(e, "Could not sample " + database + "." + collection + " for code completion");
        }
        List<CompletionItem> result = new ArrayList<>();
        for (String path : paths) {
            result.add(new CompletionItem(path, "field"));
        }
        return result;
    }

    private static void collectPaths(String prefix, Document doc, Set<String> paths) {
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            String path = prefix + entry.getKey();
            paths.add(path);
            if (entry.getValue() instanceof Document) {
                collectPaths(path + ".", (Document) entry.getValue(), paths);
            }
        }
    }
}
