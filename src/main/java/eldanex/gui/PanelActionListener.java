package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the names of the items selected in the connection tree.
 */
class PanelActionListener extends SelectionAdapter {

    final ConnectionTreeView window;

    PanelActionListener(ConnectionTreeView window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.copyItemNames();
    }
}
