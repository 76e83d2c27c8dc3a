package t3.h.notification;

/**
 * Notification event: A shared folder was added, changed or deleted.
 */
public class FolderEvent extends ArchiveSourcePage {

    public FolderEvent(ClientContext context) {
        super(context);
    }
}
