package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Goes to the next page of documents (the paging bar's next button).
 */
class NextPageListener extends SelectionAdapter {
  final DocsViewBase view;

  NextPageListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.nextPage();
  }
}
