/*
 * Passes each selection of its widget on to the docs view base, with no use of the event itself.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ItemActionListener extends SelectionAdapter {
  final DocsViewBase base;

  public ItemActionListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // This listener only hides the embedded fields.
    base.hideEmbeddedFields();
  }
}
