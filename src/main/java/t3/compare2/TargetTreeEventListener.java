package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints the target tree's items in the colours of their comparisons.
 */
class TargetTreeEventListener implements Listener {

  final ComparisonTab view;

  TargetTreeEventListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    view.paintTreeItem(TabHost.TargetTree, event);
  }

}
