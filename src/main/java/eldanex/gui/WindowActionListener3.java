/*
 * Drops the collection selected in the tree by delegating to the application window through the
 * tree view; the handler itself keeps no state and ignores the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Renames the collection selected in the connection tree.
 */
class WindowActionListener3 extends SelectionAdapter {

    final ConnectionTreeView window;

    WindowActionListener3(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.dropSelectedCollection();
    }
}
