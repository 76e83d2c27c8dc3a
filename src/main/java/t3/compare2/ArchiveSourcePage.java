package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A page with one action button: a click disables the button and runs the page's action, and the
 * button is enabled again once the action has returned.
 */
class ArchiveSourcePage extends Composite {

  final Button actionButton;
  private final Runnable action;

  ArchiveSourcePage(Composite parent, String label, Runnable action) {
    super(parent, SWT.NONE);
    this.action = action;
    setLayout(new GridLayout());
    actionButton = new Button(this, SWT.PUSH);
    actionButton.setText(label);
    actionButton.addSelectionListener(new PairActionListener(this));
  }

  void performAction() {
    try {
      action.run();
    } finally {
      if (!actionButton.isDisposed()) {
        actionButton.setEnabled(true);
      }
    }
  }
}
