package t3.compare2;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The dialog area of the sync legend dialog: one column of sample labels, each on its own row.
 */
public class DialogComposite extends Composite {

  public DialogComposite(Composite parent, int style) {
    super(parent, style);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 10;
    layout.marginHeight = 10;
    layout.verticalSpacing = 6;
    setLayout(layout);
  }
}
