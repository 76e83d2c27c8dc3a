/*
 * Focus listener that makes the DocumentTable fire its selection again whenever the bound control
 * gains focus.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ViewFocusListener extends FocusAdapter {
	final DocumentTable panel;

	ViewFocusListener( DocumentTable panel ) {

		this.panel = panel;
	}

	@Override
	public void focusGained( FocusEvent e ) {

		panel.fireSelection();
	}
}
