/*
 * On each selection, passes ActionBar.DATETIME to the owning InsertMenu's insert method.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.items.ActionBar;

/**
 * Inserts a date/time value when selected.
 * 
 *
 */
class InsertDateTimeListener extends SelectionAdapter {
	/**
	 * The menu that receives the insert request, fixed once in the constructor.
	 */
	final InsertMenu owner;

	InsertDateTimeListener(InsertMenu owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.insert(ActionBar.DATETIME);
	}
}
