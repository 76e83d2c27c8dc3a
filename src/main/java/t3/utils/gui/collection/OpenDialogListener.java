package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.auth.LoginCallback;
import t3.common.gui.dialog.login.LoginDialog;

/**
 * Opens the login dialog on the account page's shell with the given callback.
 */
class OpenDialogListener extends SelectionAdapter {

	OpenDialogListener(AccountLicensePage owner, LoginCallback cb) {
		panel = owner;
		target = cb;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		new LoginDialog(panel.pageComposite.getShell(), target).open();
	}
	
	final LoginCallback target;
	final AccountLicensePage panel;
}
