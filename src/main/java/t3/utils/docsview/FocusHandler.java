package t3.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Brings the status line up to date with the selection of the result view that gains focus.
 */
class FocusHandler extends FocusAdapter {
  final DocsViewBase view;

  FocusHandler(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void focusGained(FocusEvent e) {
    view.onSelectionChanged();
  }
}
