/*
 * On selection, calls setStyleBits on the builder's host with the host's current style bits and
 * the constant 512.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewDockLayoutListener extends SelectionAdapter {
	final MainMenuBuilder builder;

	ViewDockLayoutListener(MainMenuBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		builder.host.setStyleBits(builder.host.getStyleBits(), 512);
	}
}
