package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a tab on the view selected in the connection tree.
 */
class OpenViewTabListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenViewTabListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openSelectedView();
    }
}
