/*
 * Snapshot of the license state taken in the constructor. hasValidLicense records whether the
 * settings mark this machine id as registered, and hasLicense whether any edition is licensed.
 * Both fields are final, so later changes are never seen.
 */
package t3.eldanex.gui.activationwizard;

import app.utils.AppInfo;
import app.utils.uuid.AppSettings;

class WizardState {

  public final boolean hasValidLicense;
  public final boolean hasLicense;

  public WizardState() {
    hasValidLicense = checkValidLicense();
    hasLicense = !AppInfo.getLicensedEdition()
        .isNone();
  }

  private static boolean checkValidLicense() {
    return AppSettings.getInstance()
        .isRegistered(AppInfo.getActivationConfig()
            .getMachineId());
  }
}
