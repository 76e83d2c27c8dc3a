package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps into the selected cell, showing its embedded fields (the "Step Into Cell" menu entry).
 */
class StepIntoCellListener extends SelectionAdapter {
  final DocsViewBase view;

  StepIntoCellListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showEmbeddedFields();
  }
}
