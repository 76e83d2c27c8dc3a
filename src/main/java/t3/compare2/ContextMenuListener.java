/*
 * Rebuilds the comparison table's context menu each time it opens, with Configure and Remove
 * entries whose enabled state follows the current viewer selection.
 */
package t3.compare2;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.diff.rows.TreeComparisonRow;
import app.utils.gui.ToggleButton;

class ContextMenuListener extends MenuAdapter {

  final ComparisonTab view;

  ContextMenuListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    super.menuShown(e);
    // Old items are disposed first because the menu is filled anew on every show; without this the
    // entries would pile up.
    MenuItem[] menuItems = view.tableMenu.getItems();
    for (MenuItem menuItem : menuItems) {
      menuItem.dispose();
    }
    IStructuredSelection selection = view.comparisonViewer.getStructuredSelection();
    TreeComparisonRow comparisonRow = null;
    if (!selection.isEmpty()) {
      // Only the first selected row decides whether Configure is enabled, even when several rows
      // are selected.
      comparisonRow = (TreeComparisonRow)selection.getFirstElement();
    }
    MenuItem item2 = new ToggleButton(view.tableMenu, SWT.NONE);
    item2.setText("&Configure...");
    item2.setEnabled(comparisonRow != null && comparisonRow.isValid());
    item2.addSelectionListener(new ConfigureSelectionListener(this));

    ISelection remoteSelection = view.comparisonViewer.getSelection();
    MenuItem item3 = new ToggleButton(view.tableMenu, SWT.NONE);
    item3.setText("&Remove from comparison list");
    // Remove needs just a non-empty selection, so it applies to any number of rows, valid or not.
    item3.setEnabled(!remoteSelection.isEmpty());
    item3.addSelectionListener(new RemoveSelectionListener(this));
  }

}
