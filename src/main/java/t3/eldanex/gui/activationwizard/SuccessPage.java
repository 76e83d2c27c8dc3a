/*
 * Terminal success page with neither Back nor Next, shown by LoginCheckPage after a successful
 * login with a valid Pro license; canFinish always allows Finish here.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationSuccessInfoPage;

class SuccessPage extends ActivationSuccessInfoPage {

  final ActivationWizard wizard;

  SuccessPage(ActivationWizard wizard, String title) {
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
