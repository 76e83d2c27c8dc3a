package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the application window through the tree view.
 */
class CloseAppListener extends SelectionAdapter {

    final ConnectionTreeView frame;

    CloseAppListener(ConnectionTreeView frame) {
        this.frame = frame;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.frame.appWindow.closeWindow();
    }
}
