/*
 * Handles the go-to-free toolbar click in one of three ways, depending on the license state. A
 * trial asks for confirmation before activation, an expired license is acknowledged directly, and
 * any other state goes straight to activation. Each path first hides the toolbar tooltip and logs
 * the click.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.LicenseChecker;
import t3.common.license.LicenseInfo;
import t3.common.license.source.LicenseSource;
import t3.common.license.dialog.ConfirmDialog;
import eldanex.mongodb.app.AppLauncher;
import app.utils.AppInfo;
import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

class GoToFreeListener extends SelectionAdapter {

	final LicenseChecker trialState;
	
	
	GoToFreeListener(final LicenseChecker trialState) {
		
		this.trialState = trialState;
	}
	
	
	@Override
    public void widgetSelected(final SelectionEvent e) {
				
		final LicenseInfo lInfo = AppInfo.getLicenseInfo();
		
		if (lInfo.isTrial()) {
			
			GlobalToolbar.hideTooltip();
            Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.GO_TO_FREE.getId());

			final boolean okPressed = ConfirmDialog.confirmSwitchToFree(GlobalToolbar.appWindow.getShell());

			// Cancelling the dialog leaves the license state untouched.
			if (okPressed) {
				AppLauncher.checkActivation();
			} else {
				return;
			}
			
			// This check runs after checkActivation, so it sees whatever license state that call
			// leaves; acknowledgement and reload happen only if the app is still unlicensed.
			if (!this.trialState.isAcknowledged()
					&& !LicenseSource.getInstance().isLicensed()) {
				
				this.trialState.setAcknowledged(true);
				AppInfo.reloadLicense();
				GlobalToolbar.appWindow.updateLicenseState();
				
			}
			
		}
		else if (lInfo.getStatus().isExpired()) {

			GlobalToolbar.hideTooltip();
            Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.DISABLE_TRIAL.getId());
			
			// No dialog here: the expiry is acknowledged and the window refreshed at once.
			this.trialState.setAcknowledged(true);
			AppInfo.reloadLicense();
			GlobalToolbar.appWindow.updateLicenseState();
			
		}
		else {
			
			GlobalToolbar.hideTooltip();
            Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.DISABLE_TRIAL.getId());

			AppLauncher.checkActivation();
			
		}
		
	}
	
}
