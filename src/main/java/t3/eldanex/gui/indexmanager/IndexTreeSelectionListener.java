/*
 * Records which index configuration the user picked in the tree, then tells the tab so it can
 * react.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.index.IndexConfiguration;

class IndexTreeSelectionListener extends SelectionAdapter {
    final IndexManagerTab outer;

    IndexTreeSelectionListener(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // With zero or several rows selected the stored selection stays unchanged, yet
        // onIndexSelected still runs if one was set earlier.
        if (outer.treeViewer.getSelection().length == 1 && null != event.item) {
            TreeItem item = (TreeItem) event.item;
            if (null == item.getParentItem()) {
				outer.selectedConfiguration = (IndexConfiguration) item.getData();
			} else if (null != item.getParentItem()) {
				outer.selectedConfiguration = (IndexConfiguration) item.getParentItem().getData();
			}
        }

        if (null != outer.selectedConfiguration) {
            outer.onIndexSelected();
		}
	}
}
