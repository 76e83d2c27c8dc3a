/*
 * Selection listener that asks the application window behind the tree view to delete the
 * collection on each selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowActionListener2 extends SelectionAdapter {
  final ConnectionTreeView window;

  WindowActionListener2(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
	  window.appWindow.deleteCollection();
  }

}
