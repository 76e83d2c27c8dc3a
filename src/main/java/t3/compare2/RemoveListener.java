package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected comparisons from the list through the toolbar's Remove button.
 */
class RemoveListener extends SelectionAdapter {

  final ComparisonTab view;

  RemoveListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeSelectedComparisons();
  }

}
