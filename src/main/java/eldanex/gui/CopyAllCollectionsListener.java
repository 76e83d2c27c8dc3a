package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies all collections, views and buckets of the selected database.
 */
class CopyAllCollectionsListener extends SelectionAdapter {
    final TabOpener appWindow;

    CopyAllCollectionsListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().copyCollectionGroup();
    }
}
