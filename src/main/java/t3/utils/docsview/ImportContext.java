package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restores the default columns of the table (the "Restore Default View" entry).
 */
class ImportContext extends SelectionAdapter {
  final DocsViewBase view;

  ImportContext(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.restoreDefaultView();
  }
}
