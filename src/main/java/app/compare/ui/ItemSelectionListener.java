package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentNode;

/**
 * Keeps the two document trees in step, so selecting a node also selects its counterpart in the
 * other tree.
 */
class ItemSelectionListener extends SelectionAdapter {
	final DocumentTable view;
	
	ItemSelectionListener(DocumentTable table) {
		view = table;
	}
	
	/**
	 * Synchronizes cursor position between views/trees. If an item is
	 * selected, searches for and selects the corresponding node in the
	 * counterpart view.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Records this table as the active side even when the event carries no item.
		view.activeSide = view.side;
		if (null != e.item) {
			Object itemData = e.item.getData();
			if (itemData instanceof DocumentNode) {
				DocumentNode node = (DocumentNode) itemData, pnode = node.getCounterpart();
				// Nodes without a counterpart leave the other tree's selection unchanged.
				if (null != pnode) {
					Tree tree = view.counterpart.getViewer().getTree();
					view.selectNode(tree.getItems(), pnode, tree);
				}
			}
		}
	}
}
