package t3.teamsharing;

import java.util.List;

import org.bson.types.ObjectId;

import t3.h.notification.TeamSharingClient;
import t3.sharing.MemberRole;
import t3.sharing.ResourceDescriptor;

/**
 * An invitation to join a shared folder: who sent it, the folder and the role offered.
 */
public class Invitation {

    private String id;
    private String folderName;
    private Contact inviter;
    private MemberRole role;
    private ResourceDescriptor metadata = new ResourceDescriptor();

    public ObjectId getId() {
        return new ObjectId(id);
    }

    public String getName() {
        return folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public Contact getInviter() {
        return inviter;
    }

    public MemberRole getRole() {
        return role;
    }

    public ResourceDescriptor getMetadata() {
        return metadata;
    }

    /** Accepts the invitation at the service; true when it was accepted. */
    public boolean accept() {
        List<String> accepted = TeamSharingClient.acceptInvitations(List.of(id));
        return accepted != null && accepted.contains(id);
    }

    /** Declines the invitation at the service; true when it was declined. */
    public boolean decline() {
        List<String> declined = TeamSharingClient.declineInvitations(List.of(id));
        return declined != null && declined.contains(id);
    }
}
