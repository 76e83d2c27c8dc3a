package t3.h.notification;

/**
 * Notification event: An invitation the user sent was accepted.
 */
public class InvitationAcceptedEvent extends ArchiveSourcePage {

    public InvitationAcceptedEvent(ClientContext context) {
        super(context);
    }
}
