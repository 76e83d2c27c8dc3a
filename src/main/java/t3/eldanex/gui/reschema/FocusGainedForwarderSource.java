/*
 * Forwards focus-gained events on the source control to the view's onSourceFocusGained, ignoring
 * the event's details.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedForwarderSource extends FocusAdapter {
	final SchemaTreeView owner; 
	
	FocusGainedForwarderSource(final SchemaTreeView owner) {
		this.owner = owner;
	}
	
	@Override 
	public void focusGained(FocusEvent fe) { owner.onSourceFocusGained(); }
}
