package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that edits the selected value and its type (the "Edit Value / Type..." menu
 * entry).
 */
class WcLb extends SelectionAdapter {
  final DocsViewBase view;

  WcLb(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.editValue();
  }
}
