/*
 * Erase-event handler for the comparison table that drops the hover highlight and colours
 * unselected rows from their model row, with red text for invalid rows and the row's own colour as
 * background.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.diff.rows.TreeComparisonRow;

class ItemEraseListener implements Listener {

  final ComparisonTab view;

  ItemEraseListener (ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    TableItem item = (TableItem)event.item;

    // Suppress the hot (hover) highlight
    event.detail &= ~SWT.HOT;

    // Only recolour rows that are not selected
    if ((event.detail & SWT.SELECTED) == 0) {
      if (!view.comparisonSet.getModel().getRows().isEmpty()) {
        // Model rows are found by the item's table index, so the table and the model's row list
        // must stay in the same order.
        TreeComparisonRow comparisonRow =
            (TreeComparisonRow)view.comparisonSet.getModel().getRows().get(view.comparisonTable.indexOf(item));

        item.setForeground(comparisonRow.isValid() ? view.highlightColor : view.getDisplay().getSystemColor(SWT.COLOR_RED));
        item.setBackground(comparisonRow.getColor());
      }
    }
  }
}
