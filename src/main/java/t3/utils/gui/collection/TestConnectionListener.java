/*
 * Starts an asynchronous sign-in through the account manager when clicked. Right after the call
 * returns, while sign-in may still be pending, the manual-login link is shown. When sign-in
 * completes without error, the UI thread hides the link, user and signed-in sections, shows the
 * checking section and starts a background license check. A failed sign-in is only logged.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginCallback;
import t3.utils.gui.license.LicenseRegistry;
import t3.utils.widgets.WidgetUtils;

class TestConnectionListener extends SelectionAdapter {
	
	TestConnectionListener(AccountLicensePage owner, LoginCallback cb) {
		panel = owner;
		target = cb;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			LicenseRegistry.getAccountManager().signIn(target).whenComplete((space, t) -> {
				// t is the failure of the sign-in; a non-null t skips every UI change, so the
				// manual-login link shown below stays visible.
				if (t != null) {
					Logger.warn(t);
				} else {
					// The completion callback may run on a thread other than the UI thread, so
					// widget changes go through runInUiThread.
					WidgetUtils.runInUiThread(panel.pageComposite, () -> {
						((GridData)panel.manualLoginLink.getLayoutData()).exclude = true;
						panel.manualLoginLink.setVisible(false);
						panel.studioUserSection.setVisible(false);
						((GridData)panel.studioUserSection.getLayoutData()).exclude = true;
						panel.signedInSection.setVisible(false);
						((GridData)panel.signedInSection.getLayoutData()).exclude = true;
						panel.checkingSection.setVisible(true);
						((GridData)panel.checkingSection.getLayoutData()).exclude = false;						
						panel.pageComposite.layout(true, true);
						panel.checkLicenseInBackground();
					});
				}
			});
			((GridData)panel.manualLoginLink.getLayoutData()).exclude = false;
			panel.manualLoginLink.setVisible(true);
			panel.pageComposite.layout(true, true);
		} catch(Exception ex) {
			Logger.error(ex);
		} 		
	}
	
	final LoginCallback target;
	final AccountLicensePage panel;
}
