/*
 * Handles the Deactivate button on a running evaluation banner. Once the user confirms the switch
 * to the free edition, it marks the trial deactivated in the shared checker and runs the owner's
 * refresh callback.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeactivateAdapter extends SelectionAdapter {
    final LicenseViewFactory owner;

    DeactivateAdapter(LicenseViewFactory owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (t3.common.license.dialog.ConfirmDialog.confirmSwitchToFree(this.owner.parent.getShell())) {
            LicenseRegistry.getLicenseInfo().setTrialDeactivated(true);
            // Runs only after confirmation, so the banners are rebuilt only when the trial state
            // has actually changed.
            this.owner.refreshCallback.run();
        }

    }
}
