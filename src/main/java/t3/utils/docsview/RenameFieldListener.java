package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Renames the selected field (the "Rename Field..." menu entry).
 */
class RenameFieldListener extends SelectionAdapter {
  final DocsViewBase view;

  RenameFieldListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.renameSelectedField();
  }
}
