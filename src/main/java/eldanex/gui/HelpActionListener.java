/*
 * Selection handler that toggles the global toolbar's visibility through a static GlobalToolbar
 * call.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HelpActionListener extends SelectionAdapter {
	final MainMenuBuilder window;

	HelpActionListener(MainMenuBuilder window) {
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolbar.toggleVisibility();
	}
}
