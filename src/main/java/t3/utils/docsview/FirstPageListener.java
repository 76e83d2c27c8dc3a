package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Goes to the first page of the result.
 */
class FirstPageListener extends SelectionAdapter {
  final DocsViewBase view;

  FirstPageListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.goToPage(0, view.pageSize);
  }
}
