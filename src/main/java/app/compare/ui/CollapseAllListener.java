/*
 * Button listener that collapses every node in the controller's compare view when selected, then
 * writes a debug log entry about the collapse.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CollapseAllListener extends SelectionAdapter {
	final ComparePanelController controller;

	CollapseAllListener(ComparePanelController panelController) {
		controller = panelController;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		controller.compareView.collapseAll();
		Logger.debug("All collapsed");
	}
}
