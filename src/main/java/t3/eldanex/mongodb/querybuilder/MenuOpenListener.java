/*
 * Selection listener that makes its menu visible at the menu's current location; the owner it
 * stores is not read here.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

class MenuOpenListener extends SelectionAdapter {
   final Menu menu;
   final TypeChecker owner;

   MenuOpenListener(TypeChecker owner, Menu menu) {
      this.owner = owner;
      this.menu = menu;
   }

   public void widgetSelected(SelectionEvent event) {
      this.menu.setVisible(true);
   }
}
