/*
 * Copies the current selection in field-path form whenever the widget it listens to is selected.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class FieldPathSelectListener extends SelectionAdapter {
  final DocsViewBase base;

  public FieldPathSelectListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    base.copySelection(ValueDisplayMode.FIELD_PATH);
  }
}
