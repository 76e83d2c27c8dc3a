package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the index manager of the collection selected in the connection tree, where indexes are
 * added.
 */
class TextItemSelectionListener extends SelectionAdapter {

    final ConnectionTreeView view;

    TextItemSelectionListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.openSelectedIndexes();
    }
}
