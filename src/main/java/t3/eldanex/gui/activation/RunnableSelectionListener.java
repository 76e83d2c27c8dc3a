/*
 * Adapts a Runnable to an SWT selection listener: each selection runs the stored action once and
 * ignores the event details.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

  final WizardPage owner;
  final Runnable action;

  RunnableSelectionListener(WizardPage owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override public void widgetSelected(final SelectionEvent e) {
    action.run();
  }
}
