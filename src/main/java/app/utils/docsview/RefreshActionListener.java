/*
 * Each selection of its widget starts editing of a table cell value in the docs view base.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshActionListener extends SelectionAdapter {
  final DocsViewBase base;

  RefreshActionListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    base.editTableCellValue();
  }
}
