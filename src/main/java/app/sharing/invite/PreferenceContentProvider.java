package app.sharing.invite;

import org.bson.types.ObjectId;

import t3.h.notification.InvitationChange;
import t3.h.notification.InvitationEvent;
import t3.h.notification.QuickShareEvent;
import t3.h.notification.QuickShareHandle;
import t3.sharing.notification.StateMap;

/**
 * Keeps the invitation notifier in step with the notification stream: fetches new folder
 * invitations and quick shares, and drops those deleted or expired.
 */
class PreferenceContentProvider implements StateMap {
    final InvitationNotifier notifier;

    PreferenceContentProvider(InvitationNotifier notifier) {
        this.notifier = notifier;
    }

    public void onConnected(QuickShareHandle event) {
        notifier.retrieveInvitationsAndNotify();
        notifier.retrieveQuickSharesAndNotify();
    }

    public void onQuickShare(QuickShareEvent event) {
        if (event.getChange() == InvitationChange.DELETED || event.getChange() == InvitationChange.EXPIRED) {
            notifier.deleteQuickShareContainer(new ObjectId(event.getResourceId()));
        } else {
            notifier.retrieveQuickSharePreviewAndNotify(event.getResourceId());
        }
    }

    public void onInvitation(InvitationEvent event) {
        if (event.getChange() == InvitationChange.DELETED) {
            notifier.deleteFolderInvitation(new ObjectId(event.getResourceId()));
        } else {
            notifier.retrieveInvitationAndNotify(event.getResourceId());
        }
    }
}
