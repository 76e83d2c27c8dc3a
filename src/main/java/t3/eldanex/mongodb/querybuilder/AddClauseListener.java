package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Clicking the add icon of the empty sort panel adds one empty sort field, included and focused.
 */
class AddClauseListener extends MouseAdapter {
   final EmptyDropPanel panel;
   final SortContainer2 container;

   AddClauseListener(EmptyDropPanel panel, SortContainer2 container) {
      this.panel = panel;
      this.container = container;
   }

   public void mouseUp(MouseEvent event) {
      this.container.addField("");
   }
}
