/*
 * Selection listener that calls the editor's syncTrees with the two trees fixed at construction,
 * left then right, whichever widget fired the event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

//Keep the trees in sync.
class TreeSyncSelectionListener extends SelectionAdapter {
	final CompareEditor view;
	final Tree								leftTree;
	final Tree								rightTree;

	TreeSyncSelectionListener( CompareEditor view, Tree leftTree, Tree rightTree ) {

		this.view = view;
		this.leftTree = leftTree;
		this.rightTree = rightTree;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		view.syncTrees( leftTree, rightTree );
	}
}
