package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents as CSV with a header line (the "Copy Selected Documents as CSV"
 * menu entry).
 */
class StyledLabelProvider extends SelectionAdapter {
  final DocsViewBase view;

  StyledLabelProvider(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyDocumentsAsCsv(true);
  }
}
