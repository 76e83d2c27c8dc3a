/*
 * Selection listener that asks the application window behind the tree view to refresh the selected
 * indexes on each selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
  final ConnectionTreeView window;

  ReloadListener(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    window.appWindow.refreshSelectedIndexes();
  }

}
