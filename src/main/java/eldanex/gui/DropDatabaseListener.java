package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that drops the selected databases after confirmation.
 */
class DropDatabaseListener extends SelectionAdapter {
    final TabOpener appWindow;

    DropDatabaseListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.removeSelectedDatabases();
    }
}
