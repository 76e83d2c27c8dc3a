package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a tab on the collection selected in the connection tree.
 */
class OpenCollectionTabListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenCollectionTabListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openCollectionOrView();
    }
}
