package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that closes the active tab, asking first when it has unsaved changes.
 */
class CloseTabListener extends SelectionAdapter {
    final t3.utils.widgets.tabs.Editor host;

    CloseTabListener(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.widgets.tabs.ComboField tab = host.getActiveField();
        if (tab != null) {
            tab.close(false);
        }
    }
}
