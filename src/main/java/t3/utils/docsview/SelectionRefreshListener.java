package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies a page size picked from the page size box and reloads the current offset with it.
 */
class SelectionRefreshListener extends SelectionAdapter {
  final DocsViewBase view;

  SelectionRefreshListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.applyPageSize(true);
    view.goToPage(view.pageOffset, view.pageSize);
  }
}
