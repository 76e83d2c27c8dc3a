/*
 * Mouse listener that has the given panel's group add an empty condition on a double-click; other
 * mouse events do nothing.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickEditListener extends MouseAdapter {
   final LogicalGroupPanel parent;

   DoubleClickEditListener(LogicalGroupPanel panel) {
      this.parent = panel;
   }

   public void mouseDoubleClick(MouseEvent event) {
      this.parent.group.addEmptyCondition();
   }
}
