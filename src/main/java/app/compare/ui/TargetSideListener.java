/*
 * Selection listener that tells the CompareEditor to select the target endpoint side whenever the
 * bound widget is selected.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.pairs.EndpointSide;

class TargetSideListener extends SelectionAdapter {
	final CompareEditor view;

	TargetSideListener( CompareEditor view ) {

		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		view.selectSide( EndpointSide.TARGET );
	}
}
