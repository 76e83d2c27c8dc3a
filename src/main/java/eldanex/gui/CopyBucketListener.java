package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the selected GridFS buckets.
 */
class CopyBucketListener extends SelectionAdapter {
    final TabOpener appWindow;
    final t3.utils.widgets.tabs.Editor host;

    CopyBucketListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
        this.host = builder.host;
    }

    CopyBucketListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
        this.host = view.appWindow.getTabGroup();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().copyBuckets();
    }
}
