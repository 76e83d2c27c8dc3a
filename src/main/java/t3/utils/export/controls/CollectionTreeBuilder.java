package t3.utils.export.controls;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.TreeNodeLabelProvider;

/**
 * Builds the tree that shows a connection's databases and collections for choosing one; its
 * input is the list of connection nodes.
 */
public class CollectionTreeBuilder {

	private final Composite parent;
	private final boolean multiSelect;

	public CollectionTreeBuilder(Composite parent, boolean multiSelect) {
		this.parent = parent;
		this.multiSelect = multiSelect;
	}

	public TreeViewer createTree() {
		TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (multiSelect ? SWT.MULTI : SWT.SINGLE));
		viewer.setContentProvider(new TreeContentProvider(viewer));
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return viewer;
	}
}
