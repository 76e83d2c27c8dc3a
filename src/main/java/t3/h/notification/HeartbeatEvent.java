package t3.h.notification;

/**
 * Notification event: The periodic sign of life of the notification stream.
 */
public class HeartbeatEvent extends ArchiveSourcePage {

    public HeartbeatEvent(ClientContext context) {
        super(context);
    }
}
