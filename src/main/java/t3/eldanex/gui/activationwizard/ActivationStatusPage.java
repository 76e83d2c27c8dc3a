/*
 * Failure page reached from the troubleshooting link. Back returns to the product activation page,
 * and there is no Next, so this path ends here.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.jface.wizard.IWizardPage;

import t3.eldanex.gui.activation.ActivationFailurePage;

class ActivationStatusPage extends ActivationFailurePage {

  final ActivationWizard wizard;

  ActivationStatusPage(ActivationWizard wizard, String title) {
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
