/*
 * Button selection listener that calls the view's collapseAll on each selection, ignoring the
 * event's contents.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarderCollapseAll extends SelectionAdapter {
	final SchemaTreeView owner;
	
	SelectionForwarderCollapseAll(final SchemaTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) { owner.collapseAll(); }
}
