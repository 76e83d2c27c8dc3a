package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the indexes selected in the connection tree.
 */
class DropIndexListener extends SelectionAdapter {

    final ConnectionTreeView view;

    DropIndexListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.deleteSelected();
    }
}
