package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that closes the active tab without asking about unsaved changes.
 */
class CloseTabNoPromptListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    CloseTabNoPromptListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.utils.widgets.tabs.ComboField tab = builder.host.getActiveField();
        if (tab != null) {
            tab.close(true);
        }
    }
}
