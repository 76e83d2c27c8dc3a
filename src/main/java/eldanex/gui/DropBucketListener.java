package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that drops the selected GridFS buckets after confirmation.
 */
class DropBucketListener extends SelectionAdapter {
    final TabOpener appWindow;

    DropBucketListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.dropSelectedBuckets();
    }
}
