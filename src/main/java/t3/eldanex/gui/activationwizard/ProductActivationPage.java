/*
 * Activation intro page linked into the wizard. Back returns to the EULA page passed in, which is
 * null when the wizard skipped the EULA, leaving no Back. Next always leads to the login check.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.LoginPageBase;
import t3.eldanex.gui.activation.ProductActivationInfoPage;

class ProductActivationPage extends ProductActivationInfoPage {

  final LoginPageBase loginPage;
  final ActivationWizard wizard;

  ProductActivationPage(ActivationWizard wizard, String title, LoginPageBase loginPage) {
    super(title);

    this.loginPage = loginPage;
    this.wizard = wizard;
  }

  @Override public IWizardPage getPreviousPage() {
    return loginPage;
  }

  @Override public IWizardPage getNextPage() {
    return wizard.loginCheckPage;
  }
}
