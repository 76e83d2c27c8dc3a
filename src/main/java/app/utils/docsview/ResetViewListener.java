/*
 * On selection, reloads the view and then fetches the first page, from offset 0, using the view's
 * current page size.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetViewListener extends SelectionAdapter {
	
	private final DocsViewBase view;

	ResetViewListener(DocsViewBase view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.reload();
		view.fetchPage(0, view.pageSize);
	}

}
