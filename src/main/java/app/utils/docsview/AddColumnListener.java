/*
 * Adds a column to the docs table whenever the widget it listens to is selected; the event details
 * are ignored.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class AddColumnListener extends SelectionAdapter {
  final DocsViewBase base;

  public AddColumnListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    base.addTableColumn();
  }
}
