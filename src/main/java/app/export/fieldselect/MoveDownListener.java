/*
 * On selection, asks the field selector panel to move its selected fields down through
 * moveSelectedDown.
 */
package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
	final FieldSelectorPanel controller;

	MoveDownListener(FieldSelectorPanel controller) {
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		controller.moveSelectedDown();
	}
}
