/*
 * Fills one tree column by applying a given function to connection items and takes the text color
 * from the connection tree.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.sharing.ConnectionItem;

class FunctionLabelProvider extends ColumnLabelProvider {

  private final Function textFunction;
  private final AbstractConnectionTree colorProvider;

  FunctionLabelProvider(
      final AbstractConnectionTree colorProvider, final Function textFunction) {
    this.colorProvider = colorProvider;
    this.textFunction = textFunction;
  }

  @Override
  public String getText(final Object element) {
    // Elements that are not ConnectionItem get an empty cell.
    if (!(element instanceof ConnectionItem)) {
      return "";
    }
    final ConnectionItem item = (ConnectionItem) element;
    // Non-connection nodes, folders and hidden items show an empty cell; the function is only
    // applied to visible connections.
    return item.isEditable() || item.getSettings().isHidden() ? "" : (String) textFunction.apply(item);
  }

  @Override
  public Color getForeground(final Object element) {
    // The default foreground is passed on, so the tree can adjust or keep it for this element.
    return colorProvider.adjustForeground(element, super.getForeground(element));
  }
}
