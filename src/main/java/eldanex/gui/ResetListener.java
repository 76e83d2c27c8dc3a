/*
 * Selection listener that resets the connection tree of the builder's application window each time
 * its widget is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {
  final MainMenuBuilder parentWindow;

  ResetListener(final MainMenuBuilder parentWindow) {
    this.parentWindow = parentWindow;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
    parentWindow.appWindow.getViewTree().reset();
  }

}
