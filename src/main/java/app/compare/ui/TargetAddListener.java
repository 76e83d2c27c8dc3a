/*
 * On selection, adds the target endpoint side to the panel controller's target list.
 */
package app.compare.ui;

import t3.utils.pairs.EndpointSide;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetAddListener extends SelectionAdapter {
	final ComparePanelController controller;

	TargetAddListener(ComparePanelController controller) {
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reads the controller's targetList field directly, not through a method.
		controller.targetList.add(EndpointSide.TARGET);
	}

}
