package t3.utils.importexport.source;

import app.utils.document.Collection2;
import t3.utils.data.importexport.cursor.RecordCursor;

/**
 * Where the documents of a transfer come from (a collection query, a CSV file, an SQL table),
 * read once as document trees.
 */
public abstract class CollectionSource implements RecordCursor<Collection2> {

    /** What the source is, as task titles show it. */
    public abstract String getDisplayString();

    /** The number of documents the source will give, or 0 where it is not known. */
    public long count() {
        return 0;
    }
}
