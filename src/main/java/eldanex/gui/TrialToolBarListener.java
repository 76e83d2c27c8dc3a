package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import t3.common.license.LicenseChecker;
import t3.common.license.ui.dialogs.FeedbackDialog;
import app.utils.AppInfo;
import app.utils.ToolbarAction;
import t3.utils.telemetry.Telemetry;

/**
 * Handles the trial toolbar button, and its action depends on the license state. While the trial
 * is paused, a click resumes it; otherwise it opens a feedback dialog over the toolbar's shell.
 * Either way the tooltip is hidden and the click is logged with the matching toolbar action id.
 */
class TrialToolBarListener extends SelectionAdapter {

    final LicenseChecker license;
    final ToolBar toolBar;

    TrialToolBarListener(LicenseChecker license, ToolBar toolBar) {
        this.license = license;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.license.isTrialPaused()) {
            GlobalToolbar.hideTooltip();
            Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.RESUME_TRIAL.getId());
            // Unpausing comes first; the license is then reloaded and the app window updated, so
            // the window shows the resumed trial.
            this.license.setTrialPaused(false);
            AppInfo.reloadLicense();
            GlobalToolbar.appWindow.updateLicenseState();
        } else {
            GlobalToolbar.hideTooltip();
            Telemetry.INSTANCE.logClickOnToolbarIcon(ToolbarAction.WANT_MORE.getId());
            FeedbackDialog dialog = new FeedbackDialog(this.toolBar.getShell());
            dialog.open();
        }
    }
}
