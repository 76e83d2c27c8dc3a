/*
 * Shows a shared-folder invitation as a leaf node in the tree, with a fixed icon and the
 * invitation's name. The accept, decline and details actions each hand the wrapped invitation to
 * the InvitationNotifier singleton. The node keeps no state beyond that invitation.
 */
package app.sharing;

import java.util.Collection;
import java.util.Collections;

import t3.teamsharing.Invitation;
import app.sharing.invite.InvitationNotifier;
import t3.utils.gui.icons.IconName;

public class InvitationNode extends MenuBuilder {
    private final Invitation invitation;

    public InvitationNode(MenuBuilder parentFolder, Invitation invitation) {
        super(parentFolder);
        this.invitation = invitation;
    }

    public void acceptInvitation() {
        InvitationNotifier.INSTANCE.acceptSharedFolderInvitation(invitation);
    }

    public void declineInvitation() {
        InvitationNotifier.INSTANCE.declineSharedFolderInvitation(invitation);
    }

    public void showInvitationDetails() {
        InvitationNotifier.INSTANCE.showInvitationDetails(invitation);
    }

    /**
     * There is nothing to refresh, because the node holds only the invitation it was built with.
     */
    @Override
    void reload() {
    }

    @SuppressWarnings("java:S2637")
    @Override
    public String getName() {
        return invitation.getName();
    }

    @Override
    public IconName getIcon() {
        return IconName.TeamSharingFolder;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Collection getChildren() {
        return Collections.emptyList();
    }

    /**
     * Always false, and getChildren is always empty, so this node never exposes children.
     */
    @Override
    public boolean hasChildrenLoaded() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
