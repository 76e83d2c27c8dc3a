package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import java.util.List;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.BucketNode;

/**
 * Opens the GridFS view of the bucket selected in the connection tree.
 */
class OpenGridFsViewListener extends SelectionAdapter {

    final ConnectionTreeView view;

    OpenGridFsViewListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        List<BucketNode> buckets = view.getSelectedBuckets();
        if (buckets.isEmpty()) {
            return;
        }
        BucketNode bucket = buckets.get(0);
        DatabaseNode database = bucket.getDatabase();
        if (database != null) {
            view.appWindow.openGridFsBucket(database.getConnection(), database.getName(), bucket.getName());
        }
    }
}
