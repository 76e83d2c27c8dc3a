package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps into the selected column, showing its embedded fields (the "Step Into Column" menu entry).
 */
class ShowEmbeddedFieldsListener extends SelectionAdapter {
  final DocsViewBase view;

  ShowEmbeddedFieldsListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showEmbeddedFields();
  }
}
