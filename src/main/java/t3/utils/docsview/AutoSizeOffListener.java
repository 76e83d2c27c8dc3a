package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode2;

/**
 * Turns the auto-sizing of the table's columns off (the "Do not auto-size columns" entry).
 */
class AutoSizeOffListener extends SelectionAdapter {
  final DocsViewBase view;

  AutoSizeOffListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.applyColumnSizing(ValueDisplayMode2.OFF);
  }
}
