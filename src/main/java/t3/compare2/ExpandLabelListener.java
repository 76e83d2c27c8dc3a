package t3.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Collapses the comparison table into the overview bar when its title is clicked.
 */
class ExpandLabelListener extends MouseAdapter {

  final ComparisonTab view;

  ExpandLabelListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    view.showOverview();
  }

}
