/*
 * Selection handler that takes operations out of the sidebar: it first hides the sidebar's
 * operations pane, which saves its split weights, and then pops the operations view out.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.TabOpener;

class PopOutOperationsListener extends SelectionAdapter {
   final OperationsPane panel;

   PopOutOperationsListener(OperationsPane panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      TabOpener.getCurrent().getSidebar().hideOperationsPanel();
      TabOpener.getCurrent().getSidebar().popOutOperations();
   }
}
