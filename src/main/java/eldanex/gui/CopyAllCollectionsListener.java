package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies all collections, views and buckets of the selected database.
 */
class CopyAllCollectionsListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    CopyAllCollectionsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().copyCollectionGroup();
    }
}
