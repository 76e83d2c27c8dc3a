/*
 * Switches the active views to alphabetical sort order when a sort toggle button is turned on.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.ToggleButton;

public class SortAlphabeticalListener extends SelectionAdapter {
  final DocsViewBase base;

  public SortAlphabeticalListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Turning the toggle off changes nothing; the ToggleButton cast assumes the listener is
    // attached only to one.
    if (((ToggleButton) e.getSource()).getSelection()) {
      // Each active view is checked separately, so both the tree and the table are re-sorted when
      // both are active.
      if (base.isTreeViewActive()) {
        base.viewContainer.getTreeView().setSortOrder(SortOrder.Alphabetical);
      }
      if (base.isTableViewActive()) {
        base.viewContainer.getTableView().setSortOrder(SortOrder.Alphabetical);
      }
    }
  }

}
