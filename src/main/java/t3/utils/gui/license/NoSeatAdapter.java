/*
 * Handles Contact support on a seat-missing banner. It opens a support request dialog under the
 * factory's parent shell, with a missing-seat subject and prefilled with the signed-in account's
 * e-mail.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoSeatAdapter extends SelectionAdapter {
    final LicenseViewFactory owner;

    NoSeatAdapter(LicenseViewFactory owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        t3.common.license.ui.dialogs.SupportRequestDialog dialog = new t3.common.license.ui.dialogs.SupportRequestDialog(this.owner.parent.getShell(), "You have no seat assigned");
        dialog.setEmail(LicenseRegistry.getAccountInfo().getEmail());
        dialog.open();
    }
}
