package app.sharing;

import java.util.ArrayList;

import t3.common.license.account.SharingPolicy;
import app.sharing.invite.InvitationNotifier;
import t3.teamsharing.Invitation;
import t3.utils.gui.icons.IconName;

/**
 * Top-level group listing the pending invitations to join shared folders, at most a limit of them
 * followed by an overflow entry.
 */
public class SharedFolderInvitesGroup extends TreeGroupNode implements InviteGroupNode {
    private static final String TITLE = "Shared folder invites";

    private final OverflowItem overflowItem = new OverflowItem(this);

    private int maxItems = DEFAULT_MAX_ITEMS;

    public SharedFolderInvitesGroup() {
        super(TITLE);
    }

    @Override
    public int getMaxItems() {
        return maxItems;
    }

    @Override
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public void reload() {
        populate(false);
    }

    @Override
    public void populate(boolean forceReload) {
        resetMaxItems(forceReload);
        var invitations = new ArrayList<Object>(InvitationNotifier.INSTANCE.getTeamSharingFolderInvitations());
        setTitle(String.format("%s (%s)", TITLE, invitations.size() < 100 ? invitations.size() : "99+"));
        synchronized (children) {
            children.clear();
            for (var invitation : invitations) {
                if (children.size() == maxItems) {
                    break;
                }
                children.add(new InvitationNode(this, (Invitation) invitation));
            }
            if (children.size() < invitations.size()) {
                children.add(overflowItem);
            }
        }
    }

    @Override
    public IconName getIcon() {
        return IconName.TeamShareInviteFolder;
    }

    @Override
    public boolean isDisabled() {
        return !SharingPolicy.isEnabled();
    }
}
