package t3.utils.collectionview;

import app.utils.DocsViewContext;

/**
 * The application controller as the collection tabs and collection viewers see it: the context
 * of the connections that they are opened on.
 */
public interface ConnectionContext {

    /** The way the documents views of a tab show values. */
    DocsViewContext createFactory();
}
