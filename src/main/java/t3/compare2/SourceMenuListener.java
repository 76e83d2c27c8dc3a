package t3.compare2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Rebuilds the source tree's context menu each time it opens, so its entries follow the selection.
 */
class SourceMenuListener extends MenuAdapter {

  final ComparisonTab view;

  SourceMenuListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    view.rebuildContextMenu(TabHost.SourceTree);
  }

}
