package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that opens the properties of the selected index for editing.
 */
class EditIndexListener extends SelectionAdapter {
    final TabOpener appWindow;

    EditIndexListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    EditIndexListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.openSelectedIndexProperties();
    }
}
