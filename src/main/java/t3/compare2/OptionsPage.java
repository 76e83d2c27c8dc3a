package t3.compare2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints the source tree's items in the colours of their comparisons in the dark theme, in place of the tree's own painting.
 */
class OptionsPage implements Listener {

  final ComparisonTab view;

  OptionsPage(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    view.paintTreeItem(TabHost.SourceTree, event);
  }

}
