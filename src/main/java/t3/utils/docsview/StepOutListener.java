package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps out of an embedded column of the table view (the "Step Out" menu entry).
 */
class StepOutListener extends SelectionAdapter {
  final DocsViewBase view;

  StepOutListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.hideEmbeddedFields();
  }
}
