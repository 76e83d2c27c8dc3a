package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that closes the active tab without asking about unsaved changes.
 */
class CloseTabNoPromptListener extends SelectionAdapter {
    final t3.utils.widgets.tabs.Editor host;

    CloseTabNoPromptListener(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.widgets.tabs.ComboField tab = host.getActiveField();
        if (tab != null) {
            tab.close(true);
        }
    }
}
