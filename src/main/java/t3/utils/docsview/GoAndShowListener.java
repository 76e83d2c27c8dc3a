package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens or closes the find bar of the active view (the "Find Value" tool item).
 */
class GoAndShowListener extends SelectionAdapter {
  final DocsViewBase view;

  GoAndShowListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.find(true);
  }
}
