package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Runs the given action when the mouse button is pressed.
 */ 
class RunOnMouseDownListener extends MouseAdapter {

	final DragAndDropComposite owner;
	final Runnable action;
	
	/**
	 * The owner is kept but never used; only the action is run.
	 */
	RunOnMouseDownListener(DragAndDropComposite owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}
	
	/**
	 * Runs the action on button press rather than on release.
	 */
	public void mouseDown(MouseEvent e) {
		action.run();
	}
}
