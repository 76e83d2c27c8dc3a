package t3.h.notification;

/**
 * Notification event: A quick share was sent to the user, changed or expired.
 */
public class QuickShareEvent extends ArchiveSourcePage {

    public QuickShareEvent(ClientContext context) {
        super(context);
    }
}
