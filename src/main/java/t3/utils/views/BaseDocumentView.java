package t3.utils.views;

/**
 * Base of the view types of the documents views (static documents, static array, live collection,
 * live cursor); each names its type.
 */
public abstract class BaseDocumentView extends ViewDescriptor {

    protected BaseDocumentView() {
    }
}
