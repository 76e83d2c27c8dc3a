package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

import t3.utils.connman.errors.ConnectOptions;

/**
 * Adds a sharded cluster host to the connection dialog through a MemberEditDialog.
 */
class AddHostListener extends SelectionAdapter {
    final ConnectionDialog owner;

    AddHostListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final MemberEditDialog dialog = new MemberEditDialog(owner.getShell());
        dialog.setDialogTitle("Add Host");
        if (dialog.open() != Window.OK) {
            return;
        }
        final ConnectOptions member = dialog.getMember();
        if (!owner.addHost(member)) {
            MessageDialog.openInformation(owner.getShell(), "Add Host",
                    String.format("The server '%s' is in your list already.", member));
        }
        owner.hostsList.refresh();
    }
}
