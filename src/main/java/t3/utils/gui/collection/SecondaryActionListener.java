/*
 * Button listener that starts a background license check on the account license page each time it
 * is selected.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryActionListener extends SelectionAdapter {

	final AccountLicensePage checker;

	SecondaryActionListener(final AccountLicensePage checker) {

		this.checker = checker;

	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		checker.checkLicenseInBackground();
	}
}
