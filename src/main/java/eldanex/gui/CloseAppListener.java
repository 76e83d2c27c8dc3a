package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a GridFS bucket to the database selected in the tree.
 */
class CloseAppListener extends SelectionAdapter {

    final ConnectionTreeView frame;

    CloseAppListener(ConnectionTreeView frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.frame.appWindow.deleteCollection();
    }
}
