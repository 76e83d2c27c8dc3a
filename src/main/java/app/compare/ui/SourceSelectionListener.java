/*
 * Selection listener that switches the compare view to the source side, by calling selectSide with
 * EndpointSide.SOURCE, each time its widget is selected.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.pairs.EndpointSide;

class SourceSelectionListener extends SelectionAdapter {
	final ComparePanelController controller;
	
	SourceSelectionListener(ComparePanelController panelController) {
		controller = panelController;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		controller.compareView.selectSide(EndpointSide.SOURCE);
	}
}
