/*
 * Selection listener that asks the documents view to copy its current selection in FIELD display
 * mode when the widget is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldSelectionListener2 extends SelectionAdapter {
	
	private final DocumentsView target;
	
	FieldSelectionListener2(DocumentsView target) {
		this.target = target;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		target.copySelection(ValueDisplayMode.FIELD);
	}

}
