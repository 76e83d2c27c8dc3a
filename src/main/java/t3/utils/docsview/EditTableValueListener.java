package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the value of the selected table cell ("Edit Value / Type..." in the table view).
 */
class EditTableValueListener extends SelectionAdapter {
  final DocsViewBase view;

  EditTableValueListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.editTableCellValue();
  }
}
