package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a new document (the "Insert Document..." menu entry).
 */
class RefreshViewSelectionListener extends SelectionAdapter {
  final DocsViewBase view;

  RefreshViewSelectionListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.insertDocument();
  }
}
