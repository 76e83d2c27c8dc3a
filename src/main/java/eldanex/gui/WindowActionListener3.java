package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a window through the host's application window on any selection.
 */
class WindowActionListener3 extends SelectionAdapter {

    final WindowHost window;

    WindowActionListener3(WindowHost window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.openWindow();
    }
}
