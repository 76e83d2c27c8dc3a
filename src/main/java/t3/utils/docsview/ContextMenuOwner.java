package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode2;

/**
 * Auto-sizes the table's columns to show full values.
 */
class ContextMenuOwner extends SelectionAdapter {
  final DocsViewBase view;

  ContextMenuOwner(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.applyColumnSizing(ValueDisplayMode2.FULL_VALUES);
  }
}
