package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that shows or hides the global toolbar.
 */
class ShowGlobalToolbarListener extends SelectionAdapter {
    ShowGlobalToolbarListener(MainMenuBuilder builder) {
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolbar.toggleVisibility();
    }
}
