package app.utils.connman;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the sharded cluster host selected in the connection dialog; a multi-selection is ignored.
 */
class SingleSelectionListener extends SelectionAdapter {

    final ConnectionDialog owner;

    SingleSelectionListener(ConnectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final IStructuredSelection selected = (IStructuredSelection) owner.hostsList.getSelection();
        if (selected.size() == 1) {
            owner.editHost(selected);
        }
    }
}
