/*
 * Focus listener that passes every focus-gained event on its control to the tree view's
 * onFocusGained without reading the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter {
  final ConnectionTreeView window;

  FocusGainedListener(final ConnectionTreeView window) {
    this.window = window;
  }

  @Override
  public void focusGained(final FocusEvent aEvent) {
    window.onFocusGained();
  }

}
