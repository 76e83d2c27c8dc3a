package t3.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the configuration window of a comparison when its row is double-clicked.
 */
class DocsViewBase extends MouseAdapter {

  final ComparisonTab view;

  DocsViewBase(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    view.openSelectedComparison();
  }

}
