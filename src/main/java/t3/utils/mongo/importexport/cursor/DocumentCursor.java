package t3.utils.mongo.importexport.cursor;

/**
 * A source of documents that is opened, read once through its iterator and closed, as export and
 * schema scans read them.
 */
public interface DocumentCursor {

    void open() throws Exception;

    PreferenceContentProvider iterator();

    void close() throws Exception;

    /** The number of documents the open cursor will give, or 0 where it is not known. */
    default long count() {
        return 0;
    }
}
