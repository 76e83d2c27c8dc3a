/*
 * Selection listener that asks the given DocumentTable to refresh whenever the bound widget is
 * selected, without reading the event.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
	final DocumentTable	panel;

	ActionSelectionListener( DocumentTable panel ) {

		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		panel.refresh();
	}
}
