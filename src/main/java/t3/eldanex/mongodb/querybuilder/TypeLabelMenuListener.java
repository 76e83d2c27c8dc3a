/*
 * Menu listener that updates a type menu each time it opens. It checks only the items whose text
 * equals the owner's current value-type description and unchecks every other item. It also
 * relabels typeItem to hide or show the type label, to match the current global setting.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

class TypeLabelMenuListener extends MenuAdapter {
   final Menu menu;
   final MenuItem typeItem;
   final TypeChecker owner;

   TypeLabelMenuListener(TypeChecker owner, Menu menu, MenuItem typeItem) {
      this.owner = owner;
      this.menu = menu;
      this.typeItem = typeItem;
   }

   public void menuShown(MenuEvent event) {
      MenuItem[] items = this.menu.getItems();

      int i;
      for(i = 0; i < items.length; ++i) {
         // Items are matched by their text, so menu item labels must equal the value type's
         // description exactly.
         if (items[i].getText().equals(this.owner.fieldNode.getValueType().getDescription())) {
            items[i].setSelection(true);
         } else {
            items[i].setSelection(false);
         }
      }
      // The label names the action that will happen next: while labels are shown, the item offers
      // to hide them.
      if (QueryBuilder.isShowTypeLabel()) {
         this.typeItem.setText("Hide type label");
      } else {
         this.typeItem.setText("Show type label");
      }
   }
}
