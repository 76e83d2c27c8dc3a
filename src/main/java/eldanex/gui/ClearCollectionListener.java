package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that removes all documents of the selected collections after confirmation.
 */
class ClearCollectionListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    ClearCollectionListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    ClearCollectionListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
        this.host = view.appWindow.getTabGroup();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.removeSelectedCollections();
    }
}
