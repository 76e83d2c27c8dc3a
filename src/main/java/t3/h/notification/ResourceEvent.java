package t3.h.notification;

/**
 * Notification event: A shared resource was added, changed or deleted.
 */
public class ResourceEvent extends ArchiveSourcePage {

    public ResourceEvent(ClientContext context) {
        super(context);
    }
}
