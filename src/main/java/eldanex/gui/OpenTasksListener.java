package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the tasks tab.
 */
class OpenTasksListener extends SelectionAdapter {
    final TabOpener appWindow;

    OpenTasksListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openTasksTabDefault();
    }
}
