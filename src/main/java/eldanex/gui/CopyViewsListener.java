package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the views of the views folder selected in the connection tree.
 */
class CopyViewsListener extends SelectionAdapter {

    final ConnectionTreeView view;

    CopyViewsListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showCopyViewsHelp();
    }
}
