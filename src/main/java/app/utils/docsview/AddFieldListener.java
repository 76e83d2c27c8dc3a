/*
 * Passes every selection of its widget on to DocsViewBase.addFieldAction and ignores the event
 * contents.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldListener extends SelectionAdapter {
  final DocsViewBase base;

  AddFieldListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    base.addFieldAction();
  }
}
