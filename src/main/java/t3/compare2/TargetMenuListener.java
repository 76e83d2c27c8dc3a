package t3.compare2;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Rebuilds the target tree's context menu each time it opens, so its entries follow the selection.
 */
class TargetMenuListener extends MenuAdapter {

  final ComparisonTab view;

  TargetMenuListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    view.rebuildContextMenu(TabHost.TargetTree);
  }

}
