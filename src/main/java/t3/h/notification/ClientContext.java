package t3.h.notification;

/**
 * One event of the team sharing notification stream as parsed from its JSON payload: the event
 * type, the kind and id of the item it concerns, its folder and a message.
 */
public class ClientContext {

    /**
     * The kind of item a notification concerns.
     */
    public enum ResourceType {
        RESOURCE,
        FOLDER,
        QUICKSHARE,
        INVITATION
    }

    InvitationChange eventType;
    ResourceType resourceType;
    String resourceId;
    String folderId;
    String message;

    /** An event made on this side for a state of the stream, with no item. */
    public ClientContext(InvitationChange eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "ClientContext[eventType=" + eventType + ", resourceType=" + resourceType
                + ", resourceId=" + resourceId + ", folderId=" + folderId + ", message=" + message + "]";
    }
}
