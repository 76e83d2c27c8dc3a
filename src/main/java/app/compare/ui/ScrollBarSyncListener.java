/*
 * Keeps two scroll bars at the same position. The bar that fired copies its selection onto the
 * other bar, and then the editor redraws its link lines.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

class ScrollBarSyncListener extends SelectionAdapter {
	final CompareEditor view;
	final ScrollBar	leftBar;
	final ScrollBar	rightBar;

	ScrollBarSyncListener( CompareEditor view, ScrollBar leftBar, ScrollBar rightBar ) {

		this.view = view;
		this.leftBar = leftBar;
		this.rightBar = rightBar;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		if( e.getSource().equals( leftBar ) ) {
			rightBar.setSelection( leftBar.getSelection() );
		} else {
			leftBar.setSelection( rightBar.getSelection() );
		}
		view.refreshLinks();
	}
}
