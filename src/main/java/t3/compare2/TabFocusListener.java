package t3.compare2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Lets the tab's runner follow the tab whenever one of the tab's controls gains the focus.
 */
class TabFocusListener extends FocusAdapter {

  final ComparisonTab view;

  TabFocusListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void focusGained(FocusEvent e) {
    view.flushTaskState();
  }
}
