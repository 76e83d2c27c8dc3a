/*
 * Passes every selection event to the editor's handleSelection, without reading the event itself.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageSelectionListener extends SelectionAdapter {
	final CompareEditor page;
	
	PageSelectionListener(CompareEditor editor) {
		page = editor;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.handleSelection();
	}
}
