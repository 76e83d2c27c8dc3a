package eldanex.gui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

/**
 * Compares sets of TreePath without assuming that the container TreeItem objects are the same.
 */
class TreeSelectionMatcher extends TreeItemAwareTree {

	final CollectionTree owner;

	/**
	 * Wraps the tree so selections can be compared by path instead of by TreeItem identity.
	 */
	TreeSelectionMatcher(CollectionTree owner, Tree tree) {
		super(tree);
		this.owner = owner;
	}
	
	/**
	 * Returns true when both sides hold the same set of tree paths, whatever their order.
	 */
	protected boolean isSameSelection(List currentPaths, Item[] selectedItems) {

		int currentSize = currentPaths.size();
		// Different counts can never match, so they fail before any paths are built.
		if (currentSize != selectedItems.length)
			return false;
		// to avoid a quadratic loop, create a set
		Set currentPathSet = new HashSet(currentSize * 2 + 1);
		// Size 2n+1 keeps the set's load low, so it does not need to grow while filling.
		for (Iterator it = currentPaths.iterator(); it.hasNext();)
			currentPathSet.add(getTreePathFromItem((Item)it.next()));
		// run through new paths and see if they occur in the set
		for (int i = 0; i < selectedItems.length; i++) {
			// An item with no data has no usable path, so it counts as a change.
			if (selectedItems[i].getData() == null)
				return false;
			if (!currentPathSet.contains(getTreePathFromItem(selectedItems[i])))
				return false;
		}
		// if all paths are in the set, assume they're identical
		return true;
	}
}
