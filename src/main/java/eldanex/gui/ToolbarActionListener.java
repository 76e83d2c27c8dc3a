package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the tree view's toolbar on selection.
 */
class ToolbarActionListener extends SelectionAdapter {
  final ConnectionTreeView window;

  ToolbarActionListener(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
  	window.refreshToolbar();
  }

}
