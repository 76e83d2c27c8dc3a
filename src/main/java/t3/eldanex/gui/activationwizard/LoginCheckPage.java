/*
 * Decides where the wizard goes after the login check: the outcome flag on this page and the
 * license read at that moment pick one of three final pages, while Back returns to the activation
 * page.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.common.license.LicenseInfo;
import t3.common.license.pro.ProLicense;
import t3.eldanex.gui.activation.FinishPageBase;
import app.utils.AppInfo;

class LoginCheckPage extends FinishPageBase {

  final ActivationWizard wizard;

  LoginCheckPage(ActivationWizard wizard, String title) {
    super(title);

    this.wizard = wizard;
  }

  @Override public IWizardPage getPreviousPage() {
    return wizard.activationPage;
  }

  @Override public IWizardPage getNextPage() {
    // wizard.loginCheckPage is this page, so its own flag is read. Example: a successful login
    // with a valid ProLicense gives successPage, a successful login with any other license gives
    // finishPage, and no success gives finishedPage.
    if (wizard.loginCheckPage.loginSucceeded) {

      LicenseInfo licenseInfo = AppInfo.getLicenseInfo();

      if (licenseInfo instanceof ProLicense
          && licenseInfo.getStatus()
              .isValid())
        return wizard.successPage;
      else
        return wizard.finishPage;
    } else {
      return wizard.finishedPage;
    }
  }
}
