package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a GridFS bucket to the database selected in the connection tree.
 */
class AddBucketListener extends SelectionAdapter {

    final ConnectionTreeView view;

    AddBucketListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.appWindow.deleteCollection();
    }
}
