/*
 * Clears the trial's deactivated flag in the shared license checker without asking for
 * confirmation. It then runs the factory's refresh callback so the banners are rebuilt.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReactivateAdapter extends SelectionAdapter {
    final LicenseViewFactory owner;

    ReactivateAdapter(LicenseViewFactory owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        LicenseRegistry.getLicenseInfo().setTrialDeactivated(false);
        this.owner.refreshCallback.run();
    }
}
