package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies all collections, views and buckets of the database selected in the connection tree.
 */
class CopyAllItemsListener extends SelectionAdapter {

    final ConnectionTreeView view;

    CopyAllItemsListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyDatabase();
    }
}
