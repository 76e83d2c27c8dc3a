package t3.schema;

import java.util.function.Supplier;

import app.utils.connman.Connection2;

/**
 * What the schema explorer scans: a collection or view of a database of a connection; a blank
 * target names none.
 */
public interface SchemaTarget {
    Supplier<Connection2> getConnectionRef();

    String getDatabaseName();

    String getCollectionName();

    /** The filter of the documents scanned, as JSON text, or null for all documents. */
    String getQuery();

    /** The projection of the documents scanned, as JSON text, or null for whole documents. */
    String getProjection();

    /** Whether the scan starts as soon as the explorer opens. */
    boolean isRunOnOpen();
}
