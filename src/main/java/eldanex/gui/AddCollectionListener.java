package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that asks for a new collection's options and creates it in the selected database.
 */
class AddCollectionListener extends SelectionAdapter {
    final TabOpener appWindow;

    AddCollectionListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.editCollection();
    }
}
