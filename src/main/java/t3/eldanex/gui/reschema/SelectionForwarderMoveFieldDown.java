/*
 * Button selection listener that calls the view's moveFieldDown on each selection, ignoring the
 * event's contents.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarderMoveFieldDown extends SelectionAdapter {
	final SchemaTreeView owner;
	
	SelectionForwarderMoveFieldDown(final SchemaTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent code) { owner.moveFieldDown(); }
}
