package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.diff.rows.TreeComparisonRow;

/**
 * Opens the configuration window of the comparison of a tree's collection from the tree's context menu.
 */
class ConfigureItemListener extends SelectionAdapter {

  final ComparisonTab view;
  final TreeComparisonRow row;

  ConfigureItemListener(ComparisonTab view, TreeComparisonRow row) {
    super();
    this.view = view;
    this.row = row;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.openComparisonWindow(row);
  }

}
