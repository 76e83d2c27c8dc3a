/*
 * A selection listener that, on each widget selection, asks the documents view to copy documents
 * for Excel, passing false.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class SelectionHandler extends SelectionAdapter {

	final DocsViewBase base;

	public SelectionHandler(DocsViewBase base) {
		this.base = base;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		base.copyDocumentsForExcel(false);
	}
}
