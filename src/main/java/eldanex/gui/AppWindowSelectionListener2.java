package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.tree.BucketNode;

import java.util.List;

/**
 * Menu listener that opens the selected GridFS bucket in its own view.
 */
class AppWindowSelectionListener2 extends SelectionAdapter {
    final TabOpener appWindow;

    AppWindowSelectionListener2(MainMenuBuilder builder) {
        this.appWindow = builder.appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        List<BucketNode> buckets = appWindow.getViewTree().getSelectedBuckets();
        if (buckets.size() == 1) {
            BucketNode bucket = buckets.get(0);
            appWindow.openGridFsBucket(bucket.getDatabase().getConnection(), bucket.getDatabase().getName(), bucket.getName());
        }
    }
}
