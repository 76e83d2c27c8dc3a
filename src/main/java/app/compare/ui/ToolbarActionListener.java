/*
 * Forwards each selection of its widget to the compare view's performAction, ignoring the event
 * details.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {
	final ComparePanelController controller;
	
	ToolbarActionListener(ComparePanelController panelController) {
		controller = panelController;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		controller.compareView.performAction();
	}
}
