package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.diff.rows.TreeComparisonRow;

/**
 * Removes the comparison of a tree's collection from the list through the tree's context menu.
 */
class RemoveItemListener extends SelectionAdapter {

  final ComparisonTab view;
  final TreeComparisonRow row;

  RemoveItemListener(ComparisonTab view, TreeComparisonRow row) {
    super();
    this.view = view;
    this.row = row;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeComparison(row);
  }

}
