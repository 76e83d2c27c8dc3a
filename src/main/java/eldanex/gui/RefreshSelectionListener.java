package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the item selected in the connection tree.
 */
class RefreshSelectionListener extends SelectionAdapter {

    final ConnectionTreeView view;

    RefreshSelectionListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshSelectedNode();
    }
}
