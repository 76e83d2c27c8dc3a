/*
 * Lists Quick Share invitations from the service in the reverse of the service's order, showing at
 * most maxItems of them plus an overflow entry when some are hidden. reload decides whether the
 * page size resets, and populate rebuilds the children and the title from the service.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.Collections;

import t3.common.license.account.SharingPolicy;
import app.sharing.resources.QuickShareService;
import t3.utils.gui.icons.IconName;

public class QuickShareRequestsFolder extends TreeGroupNode implements InviteGroupNode {
    private static final String TITLE = "Quick Share requests";

    private final OverflowItem overflowItem = new OverflowItem(this);

    private int maxItems = DEFAULT_MAX_ITEMS;
    private int invitationCount;

    public QuickShareRequestsFolder() {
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
        // True when the invitation count is unchanged since the last populate, which resets the
        // page size to DEFAULT_MAX_ITEMS; a changed count keeps a grown page.
        var reload = invitationCount == QuickShareService.INSTANCE.getNbrQuickShareInvitations();

        populate(reload);
    }

    @Override
    public void populate(boolean forceReload) {
        resetMaxItems(forceReload);
        var maxItems = this.maxItems;

        children.clear();

        var invitations = new ArrayList<>(QuickShareService.INSTANCE.getQuickShareInvitations());
        Collections.reverse(invitations);
        invitationCount = invitations.size();
        // The title caps the count: 42 invitations show "(42)", 150 show "(99+)".
        setTitle(String.format("Quick Share requests (%s)", invitationCount < 100 ? invitationCount : "99+"));

        for (var invite : invitations) {
            children.add(invite.createNode(this));
            maxItems -= 1;

            if (maxItems == 0) {
                break;
            }
        }

        // With 25 invitations and a limit of 10, ten nodes are added and the overflow entry makes
        // eleven children.
        if (children.size() < invitationCount) {
            children.add(overflowItem);
        }
    }

    @Override
    public IconName getIcon() {
        return IconName.QuickShareInviteFolder;
    }

    @Override
    public boolean isDisabled() {
    	return !SharingPolicy.isEnabled();
    }

    @Override
    public boolean hasChildrenLoaded() {
        return !children.isEmpty();
    }
}
