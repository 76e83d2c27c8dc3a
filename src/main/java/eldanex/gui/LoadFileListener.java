package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that asks for a file and loads it into the active tab.
 */
class LoadFileListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    LoadFileListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.handleOpenEvent(builder.host.getFocusedControl());
    }
}
