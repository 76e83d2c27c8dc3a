package t3.utils.sql.parser.context;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

/**
 * Reads from MongoDB the names that SQL completion offers: the collections of the target
 * database and the fields of sample documents of its collection.
 */
public class QueryClient {
    private static final int SAMPLE_SIZE = 100;

    private QueryTarget target;

    /** A null target gives no names until one is set. */
    public QueryClient(QueryTarget target) {
        this.target = target;
    }

    public void setTarget(QueryTarget target) {
        this.target = target;
    }

    public QueryTarget getContext() {
        return target;
    }

    public List<String> getCollectionNames() {
        if (target == null || target.getConnection() == null || target.getDatabase() == null) {
            return Collections.emptyList();
        }
        try {
            return target.getConnection().listCollectionNames(target.getDatabase(), false);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not list collections for SQL completion");
            return Collections.emptyList();
        }
    }

    /**
     * The top-level and nested field paths of the first documents of the target collection.
     */
    public Set<String> getFieldNames() {
        Set<String> names = new TreeSet<>();
        if (target == null || target.getConnection() == null || target.getDatabase() == null
                || target.getCollection() == null || target.getCollection().isEmpty()) {
            return names;
        }
        try (MongoCursor<Document> cursor = target.getConnection().getDatabase(target.getDatabase())
                .getCollection(target.getCollection()).find().limit(SAMPLE_SIZE).iterator()) {
            while (cursor.hasNext()) {
                addFieldNames(names, "", cursor.next());
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not read fields for SQL completion");
        }
        return names;
    }

    private static void addFieldNames(Set<String> names, String prefix, Document document) {
        for (String key : document.keySet()) {
            names.add(prefix + key);
            Object value = document.get(key);
            if (value instanceof Document) {
                addFieldNames(names, prefix + key + ".", (Document)value);
            }
        }
    }
}
