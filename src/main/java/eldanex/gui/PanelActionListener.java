package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the host window's panel on any selection.
 */
class PanelActionListener extends SelectionAdapter {

    final WindowHost window;

    PanelActionListener(WindowHost window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.openPanel();
    }
}
