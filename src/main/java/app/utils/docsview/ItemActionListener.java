package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemActionListener extends SelectionAdapter {
  final DocsViewBase base;

  ItemActionListener(DocsViewBase base) {
    this.base = base;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // This listener only hides the embedded selection.
    base.hideEmbeddedSelection();
  }
}
