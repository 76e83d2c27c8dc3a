package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the copied databases into the connection selected in the connection tree.
 */
class PasteDatabasesListener extends SelectionAdapter {

    final ConnectionTreeView view;

    PasteDatabasesListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.pasteItems();
    }
}
