/*
 * Button selection listener that calls the view's addField on each selection, ignoring the event.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarderAddField extends SelectionAdapter {
	final SchemaTreeView owner;
	
	SelectionForwarderAddField(final SchemaTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) { owner.addField(); }
}
