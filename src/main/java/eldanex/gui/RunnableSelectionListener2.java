/*
 * Runs the given action on every selection event and ignores the event itself; the owning
 * composite is kept in a field.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener2 extends SelectionAdapter {

	final Runnable action;
	
	final DragAndDropComposite owner;
	
	
	RunnableSelectionListener2(final DragAndDropComposite owner, final Runnable action) {
		
		this.owner = owner;
		this.action = action;
	}
	
	
	@Override
    public void widgetSelected(final SelectionEvent e) {

		this.action.run();
		
	}
	
}
