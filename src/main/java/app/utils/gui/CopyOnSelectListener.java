/*
 * Copies the owner's value as text to the clipboard on each selection.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

/**
 * Copies the value to the clipboard when selected.
 * 
 *
 */
class CopyOnSelectListener extends SelectionAdapter {
	final ValueDisplay owner;

	CopyOnSelectListener(ValueDisplay owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The value is read at selection time, so later changes to it are what gets copied.
		ClipboardUtils.copyText(owner.value.toString());
	}
}
