/*
 * On each selection of the control it listens to, enables the page's auto-download button only
 * while the notify-updates button is selected.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableFieldListener extends SelectionAdapter {
	
	EnableFieldListener(GeneralSettingsPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		owner.autoDownloadButton.setEnabled(owner.notifyUpdatesButton.getSelection());
	}
	
	final GeneralSettingsPage owner;
}
