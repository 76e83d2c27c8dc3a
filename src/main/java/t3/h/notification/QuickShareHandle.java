package t3.h.notification;

/**
 * Adds no behaviour beyond its superclass.
 */
public class QuickShareHandle extends ArchiveSourcePage {

    /**
     * Creates a new QuickShareHandle.
     *
     * @param clientContext the client context to use
     */
    public QuickShareHandle(ClientContext clientContext) {
        super(clientContext);
    }

}
