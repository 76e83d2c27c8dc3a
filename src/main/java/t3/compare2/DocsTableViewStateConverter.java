package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints the target tree's items in the colours of their comparisons in the dark theme, in place of the tree's own painting.
 */
class DocsTableViewStateConverter implements Listener {

  final ComparisonTab view;

  DocsTableViewStateConverter(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    view.paintTreeItem(TabHost.TargetTree, event);
  }

}
