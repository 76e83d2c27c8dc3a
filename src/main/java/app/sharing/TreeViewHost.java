/*
 * Sets up drag-and-drop for the sharing tree viewer. It creates the drag and drop listeners,
 * handing itself to each, and finishes a transfer in applyChanges.
 */
package app.sharing;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;

import t3.eldanex.gui.actions.BookmarkSelectionSet;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.items.ItemMapper;

/**
 * Handles the tree drag and drop operations.
 */
public class TreeViewHost {

	private final static String separator = "_";
	/**
	 * Three random lowercase letters, since ints(97, 123) yields code points 'a' to 'z'. Each host
	 * instance gets its own prefix.
	 */
	final String prefix 
		= new Random().ints(97, 123)
        	.limit(3)
        	.collect(
        	    StringBuilder::new,
        	    StringBuilder::appendCodePoint,
        	    StringBuilder::append
        	).toString();
	final TreeViewer treeViewer;
	
	private final static boolean debugEnabled = false;
	
	public TreeViewHost(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}
	
	/**
	 * Only QueryKeys nodes have a key; any other node yields null.
	 */
	final String getItemKey(MenuBuilder resource) {
		return !(resource instanceof QueryKeys) ? null 
				: ((QueryKeys) resource).getResourceId();
	}
	
	public DragSourceListener createDragListener() {
		return new NodeDragListener(this);
	}

	public DropTargetListener createDropListener() {
		return new TreeDropHandler(this, this.treeViewer);
	}
	
	final void applyChanges(
			BookmarkSelectionSet selectionSet,
			boolean keepSource,
			List itemChain) {
		// For a move, the selected queries are deleted from the bookmark store by their item
		// records. A null selection set leads to deleting an empty list.
		if (!keepSource) {
			final Deque movedItems = new LinkedList();
			if (selectionSet != null) {
				movedItems.addAll(selectionSet.getSelectedQueries());
			}
			BookmarkManager.deleteAll(
					movedItems.stream().map(
							item -> ((ItemMapper) item).toItemRecord()).toList());
		}
		
		// The selection is refreshed with the item chain for both copy and move.
		if (selectionSet != null) {
			selectionSet.refreshSelection(itemChain);
		}
	}
	
}
