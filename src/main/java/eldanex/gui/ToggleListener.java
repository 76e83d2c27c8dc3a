/*
 * Selection handler that toggles the tree of the connection tree view it holds through toggleTree.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter {
	final ConnectionTreeView window;
	ToggleListener(ConnectionTreeView window) {
		this.window = window;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
    	window.toggleTree();
	}
}
