package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes every connection of the connection tree.
 */
class RefreshAllListener extends SelectionAdapter {

    final ConnectionTreeView view;

    RefreshAllListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.refreshAll();
    }
}
