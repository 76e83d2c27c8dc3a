package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the selected collection into its own database.
 */
class DuplicateCollectionListener extends SelectionAdapter {
    final TabOpener appWindow;

    DuplicateCollectionListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    DuplicateCollectionListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.copySelectedCollection();
    }
}
