package t3.utils.export.importer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes each widget selection on to the page's onSelectionChanged.
 */
class ImportSelectionListener extends SelectionAdapter {
  final ImportPage page;

  ImportSelectionListener(final ImportPage p) {
    super();
    this.page = p;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    this.page.onSelectionChanged();
  }
}
