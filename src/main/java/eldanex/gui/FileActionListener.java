package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the compare tab for the current tree selection.
 */
class FileActionListener extends SelectionAdapter {
    final ConnectionTreeView window;

    FileActionListener(ConnectionTreeView window) {
    	this.window = window;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.addIndex();
	}
}
