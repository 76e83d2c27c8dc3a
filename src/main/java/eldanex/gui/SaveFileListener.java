package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ImportContext;
import t3.utils.widgets.tabs.ComboField;

/**
 * Menu listener that saves the script of the active tab to its file.
 */
class SaveFileListener extends SelectionAdapter {
    final TabOpener appWindow;
    final MainMenuBuilder builder;

    SaveFileListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ComboField tab = builder.host.getActiveField();
        Object item = tab == null ? null : tab.getHandler();
        if (item instanceof ImportContext) {
            appWindow.save((ImportContext) item);
        }
    }
}
