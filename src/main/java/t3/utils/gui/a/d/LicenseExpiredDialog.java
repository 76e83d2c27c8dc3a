package t3.utils.gui.a.d;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;

/**
 * Tells the user that an available version is not covered by their expired subscription.
 */
public class LicenseExpiredDialog extends MessageDialog {

    public LicenseExpiredDialog(Shell parent, String availableVersion) {
        super(parent, "Subscription expired", null,
                String.format("Version %s of %s is available, but your subscription does not cover it. "
                        + "Please renew your subscription to install this update.", availableVersion, AppInfo.getName()),
                WARNING, 0, IDialogConstants.OK_LABEL);
    }
}
