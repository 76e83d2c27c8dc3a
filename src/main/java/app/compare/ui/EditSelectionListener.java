/*
 * Selection listener that, on each selection event, activates the given CompareTable and then
 * starts editing its selected entry.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter {
	final CompareTable	pane;

	EditSelectionListener( CompareTable panel ) {

		this.pane = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ) {

		// Activate the panel before editing the selection
		pane.activate();
		pane.editSelected();
	}
}
