package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints the source tree's items in the colours of their comparisons.
 */
class SourceTreeEventListener implements Listener {

  final ComparisonTab view;

  SourceTreeEventListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    view.paintTreeItem(TabHost.SourceTree, event);
  }

}
