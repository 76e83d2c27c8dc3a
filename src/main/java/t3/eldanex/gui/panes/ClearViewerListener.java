/*
 * Selection handler that calls clear on the operations pane's viewer whenever the bound widget is
 * selected.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearViewerListener extends SelectionAdapter {
   final OperationsPane panel;

   ClearViewerListener(OperationsPane panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.panel.viewer.clear();
   }
}
