package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the selected indexes.
 */
class CopyIndexListener extends SelectionAdapter {
    final TabOpener appWindow;

    CopyIndexListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    CopyIndexListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().copyIndexes();
    }
}
