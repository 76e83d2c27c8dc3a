package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that shows the app window's view tree.
 */
class AppWindowSelectionListener extends SelectionAdapter {

    final MainMenuBuilder window;

    AppWindowSelectionListener(MainMenuBuilder window) {
        this.window = window;
    }

    /** {@inheritDoc} */
    @Override public void widgetSelected(SelectionEvent e) {
        // Shows the view tree of the application window that the menu builder holds.
        this.window.appWindow.getViewTree().show();
    }
}
