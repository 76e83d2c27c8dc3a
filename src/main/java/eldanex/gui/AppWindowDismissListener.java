/*
 * On selection, calls getSelectedNode on the menu builder's app window; the call's return value is
 * not stored here.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowDismissListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	AppWindowDismissListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		builder.appWindow.getSelectedNode();
	}
}
