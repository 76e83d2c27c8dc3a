/*
 * Forwards focus-gained events on the target control to the view's onTargetFocusGained, ignoring
 * the event's details.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedForwarderTarget extends FocusAdapter {
	final SchemaTreeView owner;
	
	FocusGainedForwarderTarget(final SchemaTreeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void focusGained(FocusEvent e) { owner.onTargetFocusGained(); }
}
