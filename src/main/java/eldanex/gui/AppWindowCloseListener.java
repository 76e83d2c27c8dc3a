/*
 * Responds to a selection by calling addView on the app window held by the menu builder passed to
 * the constructor.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowCloseListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	AppWindowCloseListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		builder.appWindow.addView();
		
	}
}
