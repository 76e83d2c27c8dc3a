package t3.h.notification;

/**
 * Receives the events of the team sharing notification stream; a handler overrides the events it
 * follows.
 */
public interface NotificationHandler {

    default void onConnected(QuickShareHandle event) {
    }

    default void onDisconnected(DisconnectedEvent event) {
    }

    default void onHeartbeat(HeartbeatEvent event) {
    }

    default void onResourceChanged(ResourceEvent event) {
    }

    default void onFolderChanged(FolderEvent event) {
    }

    default void onQuickShare(QuickShareEvent event) {
    }

    default void onQuickShareAccepted(QuickShareAcceptedEvent event) {
    }

    default void onInvitation(InvitationEvent event) {
    }

    default void onInvitationAccepted(InvitationAcceptedEvent event) {
    }
}
