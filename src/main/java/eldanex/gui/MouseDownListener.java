/*
 * Closes the handler's context menu on every mouse-down, whatever the button or position of the
 * press.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownListener extends MouseAdapter {

	final ContextMenuHandler panel;
	
	
	MouseDownListener(final ContextMenuHandler panel) {
		
		this.panel = panel;
	}
	
	
	public void mouseDown(final MouseEvent e) {
	
		this.panel.closeContextMenu();
	
	}
	
}
