package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the configuration window of the selected comparison from the toolbar's Configure button.
 */
class ConfigureListener extends SelectionAdapter {

  final ComparisonTab view;

  ConfigureListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.openSelectedComparison();
  }

}
