package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an element to the selected array (the "Add Element..." entry).
 */
class ConnectionInfo extends SelectionAdapter {
  final DocsViewBase view;

  ConnectionInfo(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.addElementAction();
  }
}
