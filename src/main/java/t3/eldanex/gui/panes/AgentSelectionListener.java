/*
 * Selection handler that asks the current TabOpener to show its My resources tab each time the
 * bound widget is selected.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.TabOpener;

class AgentSelectionListener extends SelectionAdapter {
   final MyResourcesPane resourcesPanel;

   AgentSelectionListener(MyResourcesPane resourcesPanel) {
      this.resourcesPanel = resourcesPanel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      TabOpener.getCurrent().showMyResourcesTab();
   }
}
