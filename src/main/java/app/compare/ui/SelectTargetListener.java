/*
 * Selection listener that tells the controller's helper to select the target endpoint side each
 * time the bound widget is selected.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.pairs.EndpointSide;

class SelectTargetListener extends SelectionAdapter {
	final ComparePanelController	host;

	SelectTargetListener( ComparePanelController host ) {

		this.host = host;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		host.helper.selectSide( EndpointSide.TARGET );
	}
}
