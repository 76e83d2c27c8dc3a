package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double-clicking the hint of the empty sort panel adds one empty sort field, included and
 * focused.
 */
class EmptyDropHintListener extends MouseAdapter {
   final EmptyDropPanel panel;
   final SortContainer2 container;

   EmptyDropHintListener(EmptyDropPanel panel, SortContainer2 container) {
      this.panel = panel;
      this.container = container;
   }

   public void mouseDoubleClick(MouseEvent event) {
      this.container.addField("");
   }
}
