package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode2;

/**
 * Auto-sizes the table's columns to compact widths.
 */
class AutoSizeCompactListener extends SelectionAdapter {
  final DocsViewBase view;

  AutoSizeCompactListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.applyColumnSizing(ValueDisplayMode2.COMPACT);
  }
}
