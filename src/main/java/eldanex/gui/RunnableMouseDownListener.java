/*
 * Runs a given action on every mouse-down event, whatever the button or position; the composite is
 * only stored.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RunnableMouseDownListener extends MouseAdapter {

	final DragAndDropComposite composite;
	final Runnable action;

	RunnableMouseDownListener(DragAndDropComposite composite, Runnable action) {
		this.composite = composite;
		this.action = action;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		action.run();
	}
}
