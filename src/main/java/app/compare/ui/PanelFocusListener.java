/*
 * Focus listener that activates the given CompareTable whenever its bound control gains focus.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PanelFocusListener extends FocusAdapter {
	final CompareTable	pane;

	PanelFocusListener( CompareTable panel ) {

		this.pane = panel;
	}

	@Override
	public void focusGained( FocusEvent e ) {

		pane.activate();
	}
}
