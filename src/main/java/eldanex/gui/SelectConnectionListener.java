/*
 * Selection listener that asks the application window to open server status for the menu builder's
 * host on each selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectConnectionListener extends SelectionAdapter {
  final MainMenuBuilder parentWindow;

  SelectConnectionListener(final MainMenuBuilder parentWindow) {
    this.parentWindow = parentWindow;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    parentWindow.appWindow.openServerStatusFor(parentWindow.host);
  }

}
