package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that deletes documents of the collection (the "Delete Dialog..." entry).
 */
class DeleteDialogListener extends SelectionAdapter {
  final DocsViewBase view;

  DeleteDialogListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showDeleteDialog(false);
  }
}
