package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the What's New tab.
 */
class WhatsNewListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    WhatsNewListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openWhatsNewTab(builder.host.getFocusedControl());
    }
}
