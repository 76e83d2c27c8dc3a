/*
 * On each click, opens a login-code dialog on the account page's shell and passes it the login
 * callback this listener was built with.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.auth.LoginCallback;
import t3.common.license.dialog.LoginCodeDialog;

class OpenDialogListener extends SelectionAdapter {

	OpenDialogListener(AccountLicensePage owner, LoginCallback cb) {
		panel = owner;
		target = cb;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		new LoginCodeDialog(panel.pageComposite.getShell(), target).open();
	}
	
	final LoginCallback target;
	final AccountLicensePage panel;
}
