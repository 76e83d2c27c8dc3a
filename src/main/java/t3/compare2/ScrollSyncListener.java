package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Redraws the connector lines between the two trees when either tree scrolls.
 */
class ScrollSyncListener extends SelectionAdapter {

  final ComparisonTab view;

  ScrollSyncListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.canvas.redraw();
  }

}
