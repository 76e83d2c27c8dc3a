package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes documents from the clipboard (the "Paste Document(s)..." menu entry).
 */
class PasteListener extends SelectionAdapter {
  final DocsViewBase view;

  PasteListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.pasteDocuments();
  }
}
