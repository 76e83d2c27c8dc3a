/*
 * Tree viewer listener that makes the editor resynchronize the left and right trees after any
 * expand or collapse. It always passes the left tree then the right tree, whichever tree changed.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

//Keep the trees in sync.
class TreeExpansionSync implements ITreeViewerListener {
	final CompareEditor	view;

	TreeExpansionSync( CompareEditor view ){

		this.view = view;
	}

	@Override
	public void treeCollapsed( TreeExpansionEvent event ) {

		view.syncTrees( view.leftTable.getViewer().getTree(), view.rightTable.getViewer().getTree() );
	}

	@Override
	public void treeExpanded( TreeExpansionEvent event ) {

		view.syncTrees( view.leftTable.getViewer().getTree(), view.rightTable.getViewer().getTree() );
	}
}
