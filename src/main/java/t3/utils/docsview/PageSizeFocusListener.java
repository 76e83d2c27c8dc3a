package t3.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Commits the typed page size when the page size box loses focus, writing back a corrected value.
 */
class PageSizeFocusListener extends FocusAdapter {
  final DocsViewBase view;

  PageSizeFocusListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void focusLost(FocusEvent e) {
    view.applyPageSize(true);
  }
}
