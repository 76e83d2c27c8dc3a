package t3.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/**
 * Brings the labels of the "Customize view" menu up to date with the active view each time the
 * menu opens.
 */
class MenuShownListener extends MenuAdapter {
  final DocsViewBase view;

  MenuShownListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    view.updateDataTypeItemLabels();
  }
}
