package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Brings the comparison table back from the collapsed overview bar through its button.
 */
class CollapseListener extends SelectionAdapter {

  final ComparisonTab view;

  CollapseListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.hideOverview();
  }

}
