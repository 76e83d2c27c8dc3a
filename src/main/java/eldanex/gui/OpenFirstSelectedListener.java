/*
 * Selection listener that calls the tree view's openSelected2 on every selection; the event itself
 * is never read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFirstSelectedListener extends SelectionAdapter {
  final ConnectionTreeView window;

  OpenFirstSelectedListener(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void widgetSelected(final SelectionEvent aEvent) {
  	window.openSelected2();
  }

}
