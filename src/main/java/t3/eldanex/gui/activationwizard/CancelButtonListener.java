/*
 * Cancel ends the whole process at once with exit status 0. performFinish does not run, so neither
 * the machine id nor the EULA acceptance is saved.
 */
package t3.eldanex.gui.activationwizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelButtonListener extends SelectionAdapter {

  final ActivationWizard wizard;

  CancelButtonListener(ActivationWizard wizard) {
    this.wizard = wizard;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    System.exit(0);
  }
}
