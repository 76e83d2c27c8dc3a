package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts the removal of the selected field (the "Remove Field..." menu entry).
 */
class ActionSelectionListener extends SelectionAdapter {
  final DocsViewBase view;

  ActionSelectionListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeFieldAction();
  }
}
