package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.HistoryNode;

/**
 * Opens the history of the collection that a history node of the connection tree belongs to.
 */
class OpenCollectionHistoryListener extends SelectionAdapter {

    final ConnectionTreeView view;
    final HistoryNode node;

    OpenCollectionHistoryListener(ConnectionTreeView view, HistoryNode node) {
        this.view = view;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (TreeItem item : view.getSelectedItems()) {
            if (item.getData() == node && item.getParentItem() != null
                    && item.getParentItem().getData() instanceof CollectionNode) {
                view.appWindow.openCollectionHistory((CollectionNode) item.getParentItem().getData());
                return;
            }
        }
    }
}
