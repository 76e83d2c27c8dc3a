package t3.utils.tree;

import app.utils.connman.Connection2;

/**
 * A named source of documents in a database, such as a collection, a view or a GridFS bucket's
 * collection; it can be opened only while its server is connected.
 */
public abstract class NamedDataSource extends SelectableNode {

    private static final String FILES_SUFFIX = ".files";
    private static final String CHUNKS_SUFFIX = ".chunks";

    protected NamedDataSource(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** True while the server of this source is not connected, so nothing can be read from it. */
    public boolean isUnavailable() {
        Connection2 connection = getConnection();
        return connection == null || !connection.isConnected();
    }

    @Override
    public boolean isSelectable() {
        return !isUnavailable();
    }

    /** Whether this is the files or chunks collection of a GridFS bucket. */
    public boolean isBucketCollection() {
        return isBucketed(getName());
    }

    /** The GridFS bucket this collection belongs to, or the name itself when it is none. */
    public String getBucketName() {
        return bucketOf(getName());
    }

    /** Whether the collection name is that of the files or chunks collection of a GridFS bucket. */
    public static boolean isBucketed(String collectionName) {
        return collectionName != null && (collectionName.endsWith(FILES_SUFFIX) || collectionName.endsWith(CHUNKS_SUFFIX));
    }

    /** The GridFS bucket of the collection name, or the name itself when it is none. */
    public static String bucketOf(String collectionName) {
        if (!isBucketed(collectionName)) {
            return collectionName;
        }
        return collectionName.substring(0, collectionName.lastIndexOf('.'));
    }
}
