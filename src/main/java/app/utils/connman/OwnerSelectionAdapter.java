/*
 * Selection listener that calls forgetSelected on its ConnectionManagerDialog each time the widget
 * it is attached to is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards selection events to the connection manager dialog
 */
class OwnerSelectionAdapter extends SelectionAdapter {
   final ConnectionManagerDialog owner;

   OwnerSelectionAdapter(ConnectionManagerDialog owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      owner.forgetSelected();
   }
}
