package t3.utils.collectionview;

/**
 * The application controller as the collection tabs and collection viewers see it: the context
 * of the connections that they are opened on.
 */
public interface ConnectionContext {
}
