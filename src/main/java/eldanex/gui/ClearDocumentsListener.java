/*
 * Selection handler that asks the main window's connection tree view to clear its documents,
 * reached through the menu builder it holds.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearDocumentsListener extends SelectionAdapter {
	final MainMenuBuilder window;
	ClearDocumentsListener(MainMenuBuilder window) {
		this.window = window;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.getViewTree().clearDocuments();
	}
}
