/*
 * Base for queries issued from the shell, holding the database and collection, with a factory that
 * turns a document of the form {type, data} into a ShellFindQuery or a ShellAggregateQuery. Typed
 * fields are read through getOrThrow, so a failed cast or conversion becomes a ShellException
 * carrying a message for the user.
 */
package t3.utils.shell.session;

import java.util.List;

import lombok.SneakyThrows;

import org.bson.Document;

import app.utils.CollationException;
import app.utils.ThrowingSupplier;

/**
 * Describes a query issued from the shell.
 */
public abstract class ShellQueryInfo {
    private final String database;
    private final String collection;

    ShellQueryInfo(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Any exception from the supplier, such as a ClassCastException, is replaced by a
     * ShellException with the given message, and the original exception is not attached.
     */
    @SneakyThrows
    private static Object getOrThrow(ThrowingSupplier supplier, String msg) throws ShellException {
        try {
            return supplier.get();
        } catch (Exception e) {
            throw new ShellException(msg);
        }
    }

    /**
     * Parses a "find" or "aggregate" query description; returns null for a null
     * document or an unknown query type.
     */
    public static ShellQueryInfo fromDocument(Document data1) throws ShellException, CollationException {
        // A document without a "type" key fails with NullPointerException at the equals call
        // below.
        if (data1 == null) {
            return null;
        } else {
            ShellQueryInfo query = null;
            if(data1.get("type").equals("find")) {
                // database and collection are read with getString outside getOrThrow, so a wrong
                // type there surfaces as a ClassCastException and not a ShellException.
                Document data = (Document) data1.get("data");

                // A missing query, fields or sort passes as null, and only a non-Document value
                // raises; skip and limit must be doubles and are rounded, so 10.0 becomes 10,
                // while a missing skip unboxes null inside the supplier and becomes a
                // ShellException.
                query = new ShellFindQuery(
                        data.getString("database"),
                        data.getString("collection"),

                        (Document) getOrThrow(
                                () -> (Document) data.get("query"),
                                "Query's selection filter must be an object."
                        ),

                        (Document) getOrThrow(
                                () -> (Document) data.get("fields"),
                                "Query's projection parameter must be an object."
                        ),

                        (Document) getOrThrow(
                                () -> (Document) data.get("sort"),
                                "Query's sort parameter must be an object."

                        ),

                        (Integer) getOrThrow(
                                () -> (int) Math.round(data.getDouble("skip")),
                                "The starting point of the result set ('skip') must be a number."
                        ),

                        (Integer) getOrThrow(
                                () -> (int) Math.round(data.getDouble("limit")),
                                "The maximum number of returned results ('limit') must be a number."
                        )
                );

                ((ShellFindQuery) query).applyOptions(data);

            } else if(data1.get("type").equals("aggregate")) {
                Document data = (Document) data1.get("data");
                // getList checks each element against Document, so an element that is not an
                // object raises the pipeline message, while a missing pipeline passes as null.
                query = new ShellAggregateQuery(
                        (String) data.get("database"),
                        (String) data.get("collection"),
                        (List<Document>)getOrThrow(
                                () -> (List<Document>) data.getList("pipeline", Document.class),
                                "Each element of the 'pipeline' array must be an object."
                        ),
                        (Document) getOrThrow(
                                () -> (Document) data.get("options"),
                                "Aggregate options argument must be an object."
                        )
                );
            }


            // Any type other than "find" or "aggregate" returns null.
            return query;
        }
    }
}
