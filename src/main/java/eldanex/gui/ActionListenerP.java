package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the tree view's primary action on selection.
 */
class ActionListenerP extends SelectionAdapter {
  final ConnectionTreeView window;

  ActionListenerP(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
  	window.openSelected2();
  }

}
