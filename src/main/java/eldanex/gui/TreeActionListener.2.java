package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that forwards any selection to the tree action of the host's application
 * window.
 */
class TreeActionListener extends SelectionAdapter {
    final WindowHost window;

    TreeActionListener(WindowHost window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.runTreeAction();
    }
}
