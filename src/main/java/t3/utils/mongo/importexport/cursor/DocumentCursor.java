package t3.utils.mongo.importexport.cursor;

/**
 * A source of documents that is opened, read once through its iterator and closed, as export and
 * schema scans read them.
 */
public interface DocumentCursor {

    void open() throws Exception;

    PreferenceContentProvider iterator();

    void close() throws Exception;
}
