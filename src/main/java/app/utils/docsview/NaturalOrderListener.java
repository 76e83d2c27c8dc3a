/*
 * Selection listener for a toggle button: only when the button ends up selected does it set
 * natural sort order on the tree view and on the table view, each only if active.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ToggleButton;

public class NaturalOrderListener extends SelectionAdapter {

	private final DocsViewBase view;

	public NaturalOrderListener(DocsViewBase view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (((ToggleButton) e.getSource()).getSelection()) {
			if (view.isTreeViewActive()) {
				view.viewContainer.getTreeView().setSortOrder(SortOrder.Natural);
			}
			if (view.isTableViewActive()) {
				view.viewContainer.getTableView().setSortOrder(SortOrder.Natural);
			}
		}

	}
}
