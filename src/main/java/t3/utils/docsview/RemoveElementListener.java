package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected array element (the "Remove Element..." menu entry).
 */
class RemoveElementListener extends SelectionAdapter {
  final DocsViewBase view;

  RemoveElementListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeFieldAction();
  }
}
