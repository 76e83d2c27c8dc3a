/*
 * On selection, removes the target endpoint side from the panel controller's target list.
 */
package app.compare.ui;

import t3.utils.pairs.EndpointSide;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetRemoveListener extends SelectionAdapter {
	final ComparePanelController controller;

	TargetRemoveListener(ComparePanelController controller) {
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Works on the same targetList field that TargetAddListener adds to.
		controller.targetList.remove(EndpointSide.TARGET);
	}
}
