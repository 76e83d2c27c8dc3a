package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that renames the selected collection.
 */
class RenameCollectionListener extends SelectionAdapter {
    final TabOpener appWindow;

    RenameCollectionListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.dropSelectedCollection();
    }
}
