package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows all embedded fields (the "Show All Embedded Fields" menu entry).
 */
class ShowAllEmbeddedListener extends SelectionAdapter {
  final DocsViewBase view;

  ShowAllEmbeddedListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showAllEmbeddedFields();
  }
}
