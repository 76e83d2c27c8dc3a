package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the index manager of the selected collection, where indexes are added.
 */
class AddIndexListener extends SelectionAdapter {
    final TabOpener appWindow;

    AddIndexListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openSelectedIndexes();
    }
}
