/*
 * Switches the table view to custom sort order when a sort toggle button is turned on.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ToggleButton;

public class CustomSortSelectListener extends SelectionAdapter {
  final DocsViewBase base;

  public CustomSortSelectListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Turning the toggle off leaves the current sort order in place.
    if (((ToggleButton) e.getSource()).getSelection()) {
      base.viewContainer.getTableView().setSortOrder(SortOrder.Custom);
    }
  }
}
