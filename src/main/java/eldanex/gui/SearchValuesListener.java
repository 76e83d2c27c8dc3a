package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the value search on the item selected in the connection tree.
 */
class SearchValuesListener extends SelectionAdapter {

    final ConnectionTreeView view;

    SearchValuesListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.openSearchDefault();
    }
}
