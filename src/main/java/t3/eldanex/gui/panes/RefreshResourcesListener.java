/*
 * Selection handler owned by a RefreshResourcesListener2. It closes the dialog held in the shared
 * AtomicReference, which must contain a Dialog by the time of the click, then asks ServerSync to
 * request email verification on the current tab's shell with fixed title, action and source texts.
 */
package t3.eldanex.gui.panes;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.dialog.ServerSync;
import eldanex.gui.TabOpener;

class RefreshResourcesListener extends SelectionAdapter {

    final RefreshResourcesListener2 owner;
    final AtomicReference dialogRef;

    RefreshResourcesListener(RefreshResourcesListener2 owner, AtomicReference dialogRef) {
        this.owner = owner;
        this.dialogRef = dialogRef;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ((Dialog) dialogRef.get()).close();

        ServerSync.requestEmailVerification(TabOpener.getCurrent().getShell(), "Refresh My Resources pane",
                "refresh My Resources pane", "Resource pane");
    }

}
