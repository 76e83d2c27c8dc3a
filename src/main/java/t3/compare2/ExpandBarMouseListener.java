package t3.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Collapses the comparison table into the overview bar when its title bar is clicked.
 */
class ExpandBarMouseListener extends MouseAdapter {

  final ComparisonTab view;

  ExpandBarMouseListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    view.showOverview();
  }

}
