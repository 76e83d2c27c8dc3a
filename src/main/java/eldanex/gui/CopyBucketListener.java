package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the selected GridFS buckets.
 */
class CopyBucketListener extends SelectionAdapter {
    final TabOpener appWindow;

    CopyBucketListener(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    CopyBucketListener(ConnectionTreeView view) {
        this.appWindow = view.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        appWindow.getViewTree().copyBuckets();
    }
}
