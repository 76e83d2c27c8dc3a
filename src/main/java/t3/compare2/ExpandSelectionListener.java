package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collapses the comparison table into the overview bar, giving the trees the room, through its button.
 */
class ExpandSelectionListener extends SelectionAdapter {

  final ComparisonTab view;

  ExpandSelectionListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showOverview();
  }

}
