/*
 * Selection handler that has the main window refresh its selected indexes through the menu
 * builder's application window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowCloseListener extends SelectionAdapter {
	final MainMenuBuilder window;

	WindowCloseListener(MainMenuBuilder window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		window.appWindow.refreshSelectedIndexes();
	}
}
