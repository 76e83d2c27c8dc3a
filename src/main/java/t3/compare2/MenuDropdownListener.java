package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Paints the image and text of a comparisons table cell on Windows, where the erase listener
 * leaves the foreground to it; invalid comparisons are drawn in red.
 */
class MenuDropdownListener implements Listener {

  final ComparisonTab view;

  MenuDropdownListener(ComparisonTab view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    TableItem item = (TableItem) event.item;
    int index = view.comparisonTable.indexOf(item);
    boolean valid = index < 0 || index >= view.comparisonSet.getModel().getRows().size()
        || view.comparisonSet.getModel().getRows().get(index).isValid();
    Image image = item.getImage(event.index);
    if (image != null) {
      Rectangle imageBounds = item.getImageBounds(event.index);
      event.gc.drawImage(image, imageBounds.x, imageBounds.y);
    }
    String text = item.getText(event.index);
    Rectangle textBounds = item.getTextBounds(event.index);
    Point extent = event.gc.textExtent(text);
    event.gc.setForeground((event.detail & SWT.SELECTED) != 0
        ? item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
        : valid ? view.highlightColor : item.getDisplay().getSystemColor(SWT.COLOR_RED));
    event.gc.drawText(text, textBounds.x, textBounds.y + (textBounds.height - extent.y) / 2, true);
  }
}
