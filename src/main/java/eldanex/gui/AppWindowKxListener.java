package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that renames the selected collection.
 */
class AppWindowKxListener extends SelectionAdapter {
    final TabOpener appWindow;

    AppWindowKxListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.dropSelectedCollection();
    }
}
