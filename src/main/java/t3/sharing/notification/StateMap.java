package t3.sharing.notification;

import t3.h.notification.NotificationHandler;

/**
 * The notification handler through which invitations and quick shares reach the invitation
 * notifier.
 */
public interface StateMap extends NotificationHandler {
}
