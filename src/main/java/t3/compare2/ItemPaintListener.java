/*
 * Paint-event handler that recolours unselected, non-hovered table rows the same way as the erase
 * handler, using the row's validity for the text colour and its own colour for the background.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import app.diff.rows.TreeComparisonRow;

class ItemPaintListener implements Listener {

  final ComparisonTab view;

  ItemPaintListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    if ((event.detail & SWT.SELECTED) == 0) {
      // Hovered rows are left alone here rather than having their hot flag cleared, as the erase
      // handler does.
      if ((event.detail & SWT.HOT) == 0) {
        if (!view.comparisonSet.getModel().getRows().isEmpty()) {
          TableItem item = (TableItem)event.item;
          TreeComparisonRow comparisonRow =
              (TreeComparisonRow)view.comparisonSet.getModel().getRows().get(view.comparisonTable.indexOf(item));

          item.setForeground(comparisonRow.isValid() ? view.highlightColor : view.getDisplay().getSystemColor(SWT.COLOR_RED));
          item.setBackground(comparisonRow.getColor());
        }
      }
    }
  }

}
