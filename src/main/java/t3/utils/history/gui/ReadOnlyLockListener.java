package t3.utils.history.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.sharing.invite.ResourceAdapter;
import app.utils.QueryType;
import t3.h.notification.TeamSharingClient;
import t3.model.ItemRecord;
import t3.utils.gui.dialogs.Dialogs;

/**
 * The "Set as read-only" menu item of a shared saved query: locks the query in its shared folder
 * after asking, or removes the lock when it is locked.
 */
class ReadOnlyLockListener extends SelectionAdapter {

    private final ItemRecord item;
    private final Shell shell;
    private final QueryType type;

    ReadOnlyLockListener(ItemRecord item, Shell shell, QueryType type) {
        this.item = item;
        this.shell = shell;
        this.type = type;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (item == null) {
            return;
        }
        String resourceId = ResourceAdapter.toObjectId(item).toHexString();
        if (item.getLock() != null) {
            TeamSharingClient.releaseResource(item.getFolderId(), resourceId);
            return;
        }
        if (Dialogs.confirm(shell, "Set as read-only", String.format(
                "Only you and the shared folder managers will be able to change this %s. Set it as read-only?", type))) {
            TeamSharingClient.lockResource(item.getFolderId(), resourceId);
        }
    }
}
