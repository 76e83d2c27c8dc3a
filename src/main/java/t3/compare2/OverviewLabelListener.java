package t3.compare2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Brings the comparison table back when the title of the collapsed overview bar is clicked.
 */
class OverviewLabelListener extends MouseAdapter {

  final ComparisonTab view;

  OverviewLabelListener(ComparisonTab view) {
    super();
    this.view = view;
  }

  @Override
  public void mouseDown(MouseEvent e) {
    view.hideOverview();
  }

}
