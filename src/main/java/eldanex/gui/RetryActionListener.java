package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards any selection to the retry action of the host's application window.
 */
class RetryActionListener extends SelectionAdapter {

    final WindowHost window;

    RetryActionListener(WindowHost window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.retry();
    }
}
