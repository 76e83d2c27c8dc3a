package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the properties of the selected index.
 */
class ViewDetailsListener extends SelectionAdapter {
    final TabOpener appWindow;

    ViewDetailsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openSelectedIndexProperties();
    }
}
