package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a field and value to the selected object (the "Add Field/Value..." menu entry).
 */
class AddFieldValueListener extends SelectionAdapter {
  final DocsViewBase view;

  AddFieldValueListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.addFieldAction();
  }
}
