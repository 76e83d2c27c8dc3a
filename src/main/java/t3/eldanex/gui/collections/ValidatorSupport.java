package t3.eldanex.gui.collections;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.Connection2;

/**
 * Looks up the document validators of collections on the server, for the warnings shown when
 * collections are copied.
 */
public final class ValidatorSupport {

    private ValidatorSupport() {
    }

    /** The lookup's result, or the fallback when the lookup fails. */
    public static <T> T getOrDefault(Callable<T> lookup, T fallback) {
        try {
            return lookup.call();
        } catch (Exception e) {
            Logger.debug(e, "Validator lookup failed");
            return fallback;
        }
    }

    /** The collection's validator; empty when the collection does not exist or has none. */
    public static Optional<Document> findValidator(MongoDatabase database, String collection) {
        Document info = database.listCollections().filter(new Document("name", collection)).first();
        if (info == null) {
            return Optional.empty();
        }
        Document options = info.get("options", Document.class);
        Document validator = options == null ? null : options.get("validator", Document.class);
        return validator == null || validator.isEmpty() ? Optional.empty() : Optional.of(validator);
    }

    /** True when the collection exists and has a document validator. */
    public static boolean checkCollectionValidation(Connection2 connection, String database, String collection) {
        return findValidator(connection.getDatabase(database), collection).isPresent();
    }

    /** True when some collection of the database has a document validator. */
    public static boolean checkDatabaseValidation(Connection2 connection, String database) {
        for (Document info : connection.getDatabase(database).listCollections()) {
            Document options = info.get("options", Document.class);
            Document validator = options == null ? null : options.get("validator", Document.class);
            if (validator != null && !validator.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
