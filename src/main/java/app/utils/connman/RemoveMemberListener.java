package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected replica set members from the connection dialog.
 */
class RemoveMemberListener extends SelectionAdapter {

    final ConnectionDialog owner;

    RemoveMemberListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final IStructuredSelection selected = (IStructuredSelection) owner.membersViewer.getSelection();
        owner.membersList.removeAll(selected.toList());
        owner.membersViewer.refresh();
    }
}
