/*
 * A TreeViewer that mirrors user expand and collapse events into the panel's expandState before
 * JFace handles them, keyed by the item's MenuBuilder data.
 */
package t3.eldanex.gui.actions;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.sharing.MenuBuilder;

class BookmarkTreeViewer extends TreeViewer {

	final FolderTreePanel panel;

	BookmarkTreeViewer(FolderTreePanel da, Tree tree) {
		super(tree);
		panel = da;
	}

	/**
	 * This is skipped when expandState is null or the item's data is not a MenuBuilder. The
	 * superclass call still runs in every case.
	 */
	@Override
	protected void handleTreeExpand(TreeEvent treeEvent) {
		Widget widget = treeEvent.item;
		if (widget instanceof TreeItem) {
			TreeItem treeItem = (TreeItem) widget;
			if (panel.expandState != null) {
				Object treeData = treeItem.getData();
				if (treeData instanceof MenuBuilder)
					panel.expandState.addNode((MenuBuilder) treeData);
			}
		}
		super.handleTreeExpand(treeEvent);
	}

	/**
	 * Mirrors handleTreeExpand, removing the node instead of adding it. The superclass call always
	 * follows.
	 */
	@Override
	protected void handleTreeCollapse(TreeEvent treeEvent) {
		Widget widget = treeEvent.item;
		if (widget instanceof TreeItem) {
			TreeItem treeItem = (TreeItem)widget;
			if (panel.expandState != null) {
				Object treeData = treeItem.getData();
				if (treeData instanceof MenuBuilder)
					panel.expandState.removeNode((MenuBuilder)treeData);
			}
		}
		super.handleTreeCollapse(treeEvent);
	}
}
