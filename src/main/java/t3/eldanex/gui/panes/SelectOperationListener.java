/*
 * Selection handler that removes the pane's secondary-selected item from the operations viewer,
 * but only when that item has finished; nothing happens with no selection or an unfinished item.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectOperationListener extends SelectionAdapter {
   final OperationsPane panel;

   SelectOperationListener(OperationsPane panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.panel.getSecondarySelected().ifPresent((item) -> {
         if (item.isFinished()) {
            this.panel.viewer.removeItem(item);
            this.panel.viewer.refreshItems();
            this.disableActions();
         }
      });

   }

   /**
    * With the item gone nothing is selected, so the cancel, status-log, reveal and remove actions
    * are all disabled.
    */
   private void disableActions() {
      this.panel.cancelItem.setEnabled(false);
      this.panel.statusLogItem.setEnabled(false);
      this.panel.revealItem.setEnabled(false);
      this.panel.removeOneItem.setEnabled(false);
   }
}
