package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the stored functions of the tree view's selection.
 */
class ToolbarActionListener extends SelectionAdapter {
  final ConnectionTreeView window;

  ToolbarActionListener(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
  	window.getItemView();
  }

}
