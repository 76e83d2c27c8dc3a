package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the connection selected in the connection tree, reading its databases again.
 */
class RefreshTreeListener extends SelectionAdapter {

    final ConnectionTreeView view;

    RefreshTreeListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.expandItem();
    }
}
