package t3.h.notification;

/**
 * Notification event: The notification stream was stopped; cached shared items are out of date.
 */
public class DisconnectedEvent extends ArchiveSourcePage {

    public DisconnectedEvent(ClientContext context) {
        super(context);
    }
}
