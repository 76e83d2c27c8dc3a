/*
 * Selection listener that copies the view's documents as CSV, passing false, each time its widget
 * is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class EditLockListener extends SelectionAdapter {

	private final DocsViewBase view;

	public EditLockListener(DocsViewBase view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.copyDocumentsAsCsv(false);
	}
}
