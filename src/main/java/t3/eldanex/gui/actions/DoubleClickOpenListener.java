/*
 * Double-clicking opens the owning ActionHandler's current selection. Other mouse events are
 * ignored.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOpenListener extends MouseAdapter {

  final ActionHandler owner;

  DoubleClickOpenListener(ActionHandler owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.openSelection();
  }
}
