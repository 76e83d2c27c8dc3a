/*
 * On selection, sends a previous-page traversal to the host's focused control, unless the host's
 * selected item is an active Dismissable.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.Dismissable;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

class TraverseActionListener extends SelectionAdapter {
  final MainMenuBuilder parentWindow;

  TraverseActionListener(final MainMenuBuilder parentWindow) {
    this.parentWindow = parentWindow;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    ItemHandler item = parentWindow.host.getSelectedItem();
    // Only a live, active Dismissable blocks the traversal; a null, disposed or non-Dismissable
    // item lets it go ahead.
    if (!WidgetUtils.isNullOrDisposed(item) && item instanceof Dismissable && ((Dismissable)item).isActive()) {
      return;
    }

    FocusableControl control = parentWindow.host.getFocusedControl();
    // With no usable focused control there is nothing to traverse, so the selection is ignored.
    if (WidgetUtils.isNullOrDisposed(control)) {
      return;
    }

    control.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
  }

}
