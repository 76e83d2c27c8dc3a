package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the view editor on the view selected in the connection tree.
 */
class EditViewListener extends SelectionAdapter {

    final ConnectionTreeView view;

    EditViewListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openView();
    }
}
