package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the selected document as JSON (the "View Document (JSON)..." entry).
 */
class ConnectionFilter extends SelectionAdapter {
  final DocsViewBase view;

  ConnectionFilter(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.viewDocument();
  }
}
