/*
 * Forwards the tree viewer's expand and collapse events to the owning sharing panel, which then
 * sets that element's expanded state inside a redraw wrapper. Only QueryKeys elements are passed
 * on; other elements are ignored.
 */
package app.sharing;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class ExpansionListener implements ITreeViewerListener {

	final SharingPanelBase owner;
	ExpansionListener(SharingPanelBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		final Object element = event.getElement();
		if (element instanceof QueryKeys) {
			owner.collapseItem((QueryKeys) element);
		}
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		final Object element = event.getElement();
		if (element instanceof QueryKeys) {
			final QueryKeys root = (QueryKeys) element;
			owner.expandItem(root);
		}
	}

}
