/*
 * A TreeViewer2 that decides selectability from each item's data. NamedDataSource and IndexNode
 * data answer through their own isSelectable, and any other data, including null, falls back to
 * TreeViewer2's rule. The constructors only pass their arguments to the matching super
 * constructors.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tree.IndexNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.TreeViewer2;

public class TreeItemAwareTree extends TreeViewer2 {

	public TreeItemAwareTree(Composite parent) {
		super(parent);
	}

	public TreeItemAwareTree(Composite parent, int style) {
		super(parent, style);
	}

	public TreeItemAwareTree(Tree tree) {
		super(tree);
	}

	@Override
	public boolean isItemSelectable(TreeItem item) {

		var data = item.getData();

		if (data instanceof NamedDataSource) {

			return ((NamedDataSource) data).isSelectable();
		}
		else if (data instanceof IndexNode) {

			return ((IndexNode) data).isSelectable();
		}
		else {
			return super.isItemSelectable(item);
		}
	}
}
