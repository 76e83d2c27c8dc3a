package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that clears the selected collection.
 */
class ClearCollectionListener extends SelectionAdapter {
    final TabOpener appWindow;

    ClearCollectionListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    ClearCollectionListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.pasteSelected();
    }
}
