/*
 * Terminal page with neither Back nor Next. LoginCheckPage routes here after a successful login
 * without a valid Pro license, and LoginPage always names it as its next page.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationSuccessPage;

class FinishPage extends ActivationSuccessPage {

  final ActivationWizard wizard;

  FinishPage(ActivationWizard wizard, String title) {
    super(title);

    this.wizard = wizard;
  }

  @Override public IWizardPage getPreviousPage() {
    return null;
  }

  @Override public IWizardPage getNextPage() {
    return null;
  }
}
