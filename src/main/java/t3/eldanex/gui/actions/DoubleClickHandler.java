/*
 * Forwards each mouse double-click on the control it is added to into the ActionHandler's
 * handleDoubleClick.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickHandler extends MouseAdapter {

  final ActionHandler panel;

  DoubleClickHandler(ActionHandler panel) {
    this.panel = panel;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    panel.handleDoubleClick();
  }
}
