/*
 * Forwards each mouse double-click to the owning ExportPage's onDoubleClick; every other mouse
 * event keeps MouseAdapter's empty handling.
 */
package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
  final ExportPage owner;

  DoubleClickListener(final ExportPage o) {
    super();
    this.owner = o;
  }

  @Override
  public void mouseDoubleClick(final MouseEvent event) {
    this.owner.onDoubleClick();
  }
}
