/*
 * Flips the given toggle control each time the watched widget is selected.
 */
package app.export.fieldselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectListener extends SelectionAdapter {
	final ToggleControl button;

	ButtonSelectListener(ToggleControl button) {
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Exactly one toggle per selection event.
		button.toggle();
	}
}
