package t3.h.notification;

/**
 * Notification event: A quick share the user sent was accepted.
 */
public class QuickShareAcceptedEvent extends ArchiveSourcePage {

    public QuickShareAcceptedEvent(ClientContext context) {
        super(context);
    }
}
