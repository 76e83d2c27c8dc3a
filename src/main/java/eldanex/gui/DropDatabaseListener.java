package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that drops the selected databases after confirmation.
 */
class DropDatabaseListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    DropDatabaseListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.removeSelectedDatabases();
    }
}
