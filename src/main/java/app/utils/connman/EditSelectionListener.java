/*
 * Edits a member of the owning connection dialog when its members viewer has exactly one row
 * selected.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter {
    final ConnectionDialog owner;

    EditSelectionListener(ConnectionDialog connectionDialog) {
        this.owner = connectionDialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) this.owner.membersViewer.getSelection();
        // Empty and multi-row selections are ignored, so editMember always receives a single
        // element.
        if (selection.size() == 1) {
            this.owner.editMember(selection);
        }
    }
}
