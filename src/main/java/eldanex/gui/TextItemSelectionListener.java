package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an index to the collection selected in the connection tree.
 */
class TextItemSelectionListener extends SelectionAdapter {

    final ConnectionTreeView view;

    TextItemSelectionListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.addIndex();
    }
}
