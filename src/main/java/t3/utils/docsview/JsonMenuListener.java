package t3.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the context menu of the JSON view from the current selection each time it opens.
 */
class JsonMenuListener extends MenuAdapter {
  final DocsViewBase view;

  JsonMenuListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    Menu menu = (Menu) e.widget;
    for (MenuItem item : menu.getItems()) {
      item.dispose();
    }
    view.showContextMenu(menu);
  }
}
