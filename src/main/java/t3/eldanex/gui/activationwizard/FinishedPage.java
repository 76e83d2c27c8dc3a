/*
 * Failure page shown when the login did not succeed. Back leads to the product activation page,
 * there is no Next, and canFinish allows Finish here only when the app is licensed.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationFailurePage;

class FinishedPage extends ActivationFailurePage {

  final ActivationWizard wizard;

  FinishedPage(ActivationWizard wizard, String title) {
    super(title);

    this.wizard = wizard;
  }

  @Override public IWizardPage getPreviousPage() {
    return wizard.activationPage;
  }

  @Override public IWizardPage getNextPage() {
    return null;
  }
}
