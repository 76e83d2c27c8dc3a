package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Overrides only the widgetSelected method to run the given runnable
 */
class RunnableSelectionAdapter extends SelectionAdapter {
   final Runnable action;

   final ConnectionDialog owner;

   RunnableSelectionAdapter(ConnectionDialog owner, Runnable action) {
      this.owner = owner;
      this.action = action;
   }

   /**
    * Runs the stored action on every selection event. The event itself is ignored.
    */
   @Override
   public void widgetSelected(SelectionEvent event) {
      action.run();
   }
}
