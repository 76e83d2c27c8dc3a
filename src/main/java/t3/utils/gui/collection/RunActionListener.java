package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the button click to the owning panel's runAction.
 */
class RunActionListener extends SelectionAdapter {
	
	RunActionListener(ActionPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.runAction();
	}
	
	final ActionPanel owner;
}
