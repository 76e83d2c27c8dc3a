package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that closes the active tab, asking first when it has unsaved changes.
 */
class CloseTabListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    CloseTabListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.widgets.tabs.ComboField tab = builder.host.getActiveField();
        if (tab != null) {
            tab.close(false);
        }
    }
}
