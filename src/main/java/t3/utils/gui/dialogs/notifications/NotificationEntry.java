package t3.utils.gui.dialogs.notifications;

/**
 * One notification of the notification dialog: type, title, message and an optional action link.
 */
public class NotificationEntry {
    private final NotificationType type;
    private final String title;
    private final String message;
    private final String actionText;
    private final Runnable action;
    private final boolean dismissOnAction;

    /** An entry that is dismissed once its action has run. */
    public NotificationEntry(NotificationType type, String title, String message, String actionText, Runnable action) {
        this(type, title, message, actionText, action, true);
    }

    public NotificationEntry(NotificationType type, String title, String message, String actionText, Runnable action,
            boolean dismissOnAction) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.actionText = actionText;
        this.action = action;
        this.dismissOnAction = dismissOnAction;
    }

    public NotificationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** The text of the action link, or null when the entry has no action. */
    public String getActionText() {
        return actionText;
    }

    public Runnable getAction() {
        return action;
    }

    public boolean isDismissOnAction() {
        return dismissOnAction;
    }
}
