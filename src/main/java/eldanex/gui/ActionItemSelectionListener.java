package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a collection to the database selected in the connection tree.
 */
class ActionItemSelectionListener extends SelectionAdapter {

    final ConnectionTreeView view;

    ActionItemSelectionListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.editCollection();
    }
}
