/*
 * Subclass of ExpandedNodesState that keeps a FolderTreePanel reference. It leaves both the
 * initialize hook and the shared-change hook empty, so neither does any work for this viewer.
 */
package t3.eldanex.gui.actions;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.sharing.DataSourceNode;
import t3.utils.history.gui.SavedQueriesTab;

class BookmarkFilteredTreeViewer extends ExpandedNodesState {

	final FolderTreePanel panel;

	BookmarkFilteredTreeViewer(FolderTreePanel da, TreeViewer treeViewer, List list, SavedQueriesTab... tabs) {
		super(treeViewer, list, tabs);
		panel = da;
	}


	@Override
	public void initialize() {
	}

	@Override
	public void onSharedChanged(DataSourceNode node, String relativePath) {

	}
}
