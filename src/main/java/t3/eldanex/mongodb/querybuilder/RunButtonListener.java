package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The root group's Run button: hands the built query to the owner and runs it.
 */
class RunButtonListener extends SelectionAdapter {
   final ClauseGroup group;
   final Editable callbacks;

   RunButtonListener(ClauseGroup group, Editable callbacks) {
      this.group = group;
      this.callbacks = callbacks;
   }

   public void widgetSelected(SelectionEvent event) {
      this.callbacks.beginEdit();
   }
}
