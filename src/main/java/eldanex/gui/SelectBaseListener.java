/*
 * Selection listener holding a node state captured when it was built. On selection it passes that
 * state's hidden flag to the application window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectBaseListener extends SelectionAdapter {
  final NodeState selectedEntry;
  final ConnectionTreeView window;

  SelectBaseListener(final ConnectionTreeView window, final NodeState selectedEntry) {
    this.window = window;
    this.selectedEntry = selectedEntry;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    // The flag is read at selection time, so any change to the stored object's hidden field before
    // then is seen.
    window.appWindow.setIndexHidden(selectedEntry.hidden);
  }

}
