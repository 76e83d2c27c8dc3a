/*
 * Restores the security page's defaults and then refreshes its entry rows, in that order so the
 * rows show the restored values.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

	ResetListener(SecurityPage page) {
		this.parent = page;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		parent.restoreDefaults();
		parent.refreshEntries();
	}
	
	final SecurityPage parent;
}
