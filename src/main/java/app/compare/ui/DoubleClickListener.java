/*
 * Mouse listener that asks the CompareTable to edit its current selection whenever the bound
 * control is double-clicked.
 */
package app.compare.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
	final CompareTable	pane;

	DoubleClickListener( CompareTable panel ) {

		this.pane = panel;
	}

	@Override
	public void mouseDoubleClick( MouseEvent e ) {

		pane.editSelected();
	}
}
