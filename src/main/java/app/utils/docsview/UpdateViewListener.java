/*
 * Selection listener that updates the toolbar model's paging items each time its widget is
 * selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateViewListener extends SelectionAdapter {

	private final DocumentToolbarModel target;

	UpdateViewListener(DocumentToolbarModel target) {
		this.target = target;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		target.updatePagingItems();
	}
}
