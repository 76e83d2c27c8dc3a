package t3.h.notification;

/**
 * The event types that the team sharing notification stream sends: what happened to a resource,
 * folder, quick share or invitation, and the state of the stream itself.
 */
public enum InvitationChange {
    NEW,
    CHANGED,
    DELETED,
    INVITATION,
    ACCEPTED,
    EXPIRED,
    CONNECTED,
    DISCONNECTED,
    HEARTBEAT
}
