package app.sharing.resources;

import java.util.Set;

import app.sharing.invite.InvitationNotifier;
import t3.teamsharing.QuickShare;

/**
 * The quick share requests that the resource tree lists: those received during this session and
 * not yet accepted or declined.
 */
public enum QuickShareService {
    INSTANCE;

    public Set<QuickShare> getQuickShareInvitations() {
        return InvitationNotifier.INSTANCE.getQuickShareInvitations();
    }

    public int getNbrQuickShareInvitations() {
        return InvitationNotifier.INSTANCE.getNbrQuickShareInvitations();
    }
}
