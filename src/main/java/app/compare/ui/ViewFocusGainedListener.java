/*
 * Refreshes the table's summary each time the table gains focus; losing focus does nothing here.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ViewFocusGainedListener extends FocusAdapter {
	final DocumentTable view;
	
	ViewFocusGainedListener(DocumentTable table) {
		view = table;
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		view.refreshSummary();
	}
}
