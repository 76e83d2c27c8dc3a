package t3.h.notification;

/**
 * Base of the events that the notification service hands to its handlers: the notification they
 * were made from.
 */
public class ArchiveSourcePage {

    private final ClientContext context;

    public ArchiveSourcePage(ClientContext context) {
        this.context = context;
    }

    public InvitationChange getChange() {
        return context.eventType;
    }

    public String getResourceId() {
        return context.resourceId;
    }

    public String getFolderId() {
        return context.folderId;
    }

    public String getMessage() {
        return context.message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + context + "]";
    }
}
