package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the fields selected in the tree view (the "Remove Fields..." menu entry).
 */
class RemoveFieldsListener extends SelectionAdapter {
  final DocsViewBase view;

  RemoveFieldsListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.deleteSelectedFields();
  }
}
