package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the view selected in the connection tree with a custom page size.
 */
class OpenViewPageSizeListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenViewPageSizeListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openViewInNewWindow();
    }
}
