package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Counts the documents of the result exactly when the count widget is clicked.
 */
class DocumentCountListener extends SelectionAdapter {
  final DocsViewBase view;

  DocumentCountListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.startCount(true);
  }
}
