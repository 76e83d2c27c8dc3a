package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the roles tab for the current tree selection, whatever the class name says.
 */
class FileActionListener extends SelectionAdapter {
    final ConnectionTreeView window;

    FileActionListener(ConnectionTreeView window) {
    	this.window = window;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.openRolesTabForSelection();
	}
}
