/*
 * Button selection listener that calls the view's editSelection on each selection, ignoring the
 * event's contents.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarderRenameField extends SelectionAdapter {
	final SchemaTreeView owner;
	
	SelectionForwarderRenameField(final SchemaTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) { owner.editSelection(); }
}
