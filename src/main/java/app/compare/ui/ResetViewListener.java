/*
 * Selection listener that activates the CompareEditor and then resets it, passing 0 and the
 * editor's current resetLevel.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetViewListener extends SelectionAdapter {
	final CompareEditor	view;

	ResetViewListener( CompareEditor view ) {

		this.view = view;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		view.activate();
		view.reset( 0, view.resetLevel );
	}
}
