package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Exports the items selected in the connection tree.
 */
class PlainActionListener extends SelectionAdapter {

    final ConnectionTreeView view;

    PlainActionListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.exportSelected();
    }
}
