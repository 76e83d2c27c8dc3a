package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a field as a new column of the table view (the "Add Field (Column)..." menu entry).
 */
class ItemIeListener extends SelectionAdapter {
  final DocsViewBase view;

  ItemIeListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.addTableColumn();
  }
}
