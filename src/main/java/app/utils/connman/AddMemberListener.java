package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

import t3.utils.connman.errors.ConnectOptions;

/**
 * Adds a replica set member to the connection dialog through a MemberEditDialog.
 */
class AddMemberListener extends SelectionAdapter {
    final ConnectionDialog owner;

    AddMemberListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final MemberEditDialog dialog = new MemberEditDialog(owner.getShell());
        dialog.setDialogTitle("Add Member");
        if (dialog.open() != Window.OK) {
            return;
        }
        final ConnectOptions member = dialog.getMember();
        if (!owner.addMember(member)) {
            MessageDialog.openInformation(owner.getShell(), "Add Member",
                    String.format("The server '%s' is in your list already.", member));
        }
        owner.membersViewer.refresh();
    }
}
