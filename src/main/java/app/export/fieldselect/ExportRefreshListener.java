/*
 * On selection, asks the field selector panel to move its selected fields up through
 * moveSelectedUp.
 */
package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportRefreshListener extends SelectionAdapter {
	final FieldSelectorPanel controller;

	ExportRefreshListener(FieldSelectorPanel controller) {
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		controller.moveSelectedUp();
	}
}
