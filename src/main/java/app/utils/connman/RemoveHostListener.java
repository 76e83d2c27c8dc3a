package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected sharded cluster hosts from the connection dialog.
 */
class RemoveHostListener extends SelectionAdapter {

    final ConnectionDialog owner;

    RemoveHostListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final IStructuredSelection selected = (IStructuredSelection) owner.hostsList.getSelection();
        owner.shardedHosts.removeAll(selected.toList());
        owner.hostsList.refresh();
    }
}
