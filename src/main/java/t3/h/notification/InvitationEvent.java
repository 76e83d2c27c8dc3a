package t3.h.notification;

/**
 * Notification event: An invitation to a shared folder was sent, changed or withdrawn.
 */
public class InvitationEvent extends ArchiveSourcePage {

    public InvitationEvent(ClientContext context) {
        super(context);
    }
}
