package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the buckets of the buckets folder selected in the connection tree.
 */
class CopyBucketsListener extends SelectionAdapter {

    final ConnectionTreeView view;

    CopyBucketsListener(ConnectionTreeView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.copyBucketGroup();
    }
}
