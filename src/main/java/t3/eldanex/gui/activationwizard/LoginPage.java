/*
 * Code-entry page placed after the login check: Back returns to loginCheckPage, and Next always
 * leads to finishPage, whatever license the code activates.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.LoginCodePage;

class LoginPage extends LoginCodePage {

  final ActivationWizard wizard;

  LoginPage(ActivationWizard wizard, String title) {
    super(title);

    this.wizard = wizard;
  }

  @Override public IWizardPage getPreviousPage() {
    return wizard.loginCheckPage;
  }

  @Override public IWizardPage getNextPage() {
    return wizard.finishPage;
  }
}
