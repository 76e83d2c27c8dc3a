/*
 * Shows its stored message in a dialog under the factory's parent shell when selected. The Pro
 * banner uses it to explain a usage token that is expiring or has expired.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowMessageAdapter extends SelectionAdapter {
    final String message;
    final LicenseViewFactory owner;

    ShowMessageAdapter(LicenseViewFactory owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        (new t3.common.license.ui.dialogs.MessageDialog(this.owner.parent.getShell(), this.message)).open();
    }
}
