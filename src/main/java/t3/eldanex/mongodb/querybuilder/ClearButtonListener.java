package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The root group's Clear button: removes every criterion and nested group and refits the
 * builder's content.
 */
class ClearButtonListener extends SelectionAdapter {
   final ClauseGroup group;
   final Editable callbacks;

   ClearButtonListener(ClauseGroup group, Editable callbacks) {
      this.group = group;
      this.callbacks = callbacks;
   }

   public void widgetSelected(SelectionEvent event) {
      this.group.clear();
      this.callbacks.reset();
   }
}
