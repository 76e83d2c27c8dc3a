package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Goes to the previous page of documents (the paging bar's previous button).
 */
class PreviousPageListener extends SelectionAdapter {
  final DocsViewBase view;

  PreviousPageListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.previousPage();
  }
}
