/*
 * Opens a pop-up menu just under a group's settings bar whenever a selection event fires.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class DropdownMenuListener extends SelectionAdapter {
   final Menu menu;
   final ClauseGroup group;

   DropdownMenuListener(ClauseGroup group, Menu menu) {
      this.group = group;
      this.menu = menu;
   }

   public void widgetSelected(SelectionEvent event) {
      Rectangle bounds = this.group.settingsBar.getBounds();
      // The y value is the bar's bottom edge in its parent's coordinates. For bounds y=10 and
      // height=20 the point is (0, 30), which toDisplay then maps from the bar's own coordinates
      // to screen coordinates.
      Point point = new Point(0, bounds.y + bounds.height);
      Point displayPoint = this.group.settingsBar.toDisplay(point);
      this.menu.setLocation(displayPoint.x, displayPoint.y);
      this.menu.setVisible(true);
   }
}
