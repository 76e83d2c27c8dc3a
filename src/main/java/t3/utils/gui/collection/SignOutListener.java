package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Signs the user out of the account after confirmation when the "Sign out" link is clicked.
 */
class SignOutListener extends SelectionAdapter {
    final AccountLicensePage page;

    SignOutListener(AccountLicensePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.confirmSignOut();
    }
}
