/*
 * Copies the text of the account page's email label to the clipboard through
 * ClipboardUtils.copyNonEmptyText each time it is selected.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class OpenLinkListener extends SelectionAdapter {
	
	OpenLinkListener(AccountLicensePage owner) {
		panel = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {		
		ClipboardUtils.copyNonEmptyText(panel.emailLabel.getText());
	}
	
	final AccountLicensePage panel;
}
