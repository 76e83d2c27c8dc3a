package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides all embedded fields (the "Hide All Embedded Fields" menu entry).
 */
class ReloadViewSelectionListener extends SelectionAdapter {
  final DocsViewBase view;

  ReloadViewSelectionListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.hideAllEmbeddedFields();
  }
}
