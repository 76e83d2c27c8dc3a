/*
 * Selection listener bound to one action target. When its widget is selected, it asks the
 * application window behind the tree view to open stored functions for the target's current value.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.targets.ActionTarget;

class AppWindowOpenListener extends SelectionAdapter {
  final ActionTarget target;
  final ConnectionTreeView window;

  AppWindowOpenListener(final ConnectionTreeView window, final ActionTarget target) {
    this.window = window;
    this.target = target;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
  	// The target's value is read at selection time, not when the listener is built.
  	window.appWindow.openStoredFunctions(target.getValue());
  }

}
