/*
 * Selection listener that, on each selection, calls the application window's deleteSelected
 * through the menu builder without reading the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener2 extends SelectionAdapter {
  final MainMenuBuilder parentWindow;

  ToggleListener2(final MainMenuBuilder parentWindow) {
    this.parentWindow = parentWindow;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    parentWindow.appWindow.deleteSelected();
  }

}
