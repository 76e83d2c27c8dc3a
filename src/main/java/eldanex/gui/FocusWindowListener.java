package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Focuses the application window on the host's currently selected item.
 */
class FocusWindowListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    FocusWindowListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.builder.appWindow.focusItem(this.builder.host.getSelectedItem());
    }
}
