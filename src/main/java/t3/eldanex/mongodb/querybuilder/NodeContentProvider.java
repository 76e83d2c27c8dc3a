package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The include checkbox of a criterion: enables or disables the row and recomputes the inclusion
 * of its groups.
 */
class NodeContentProvider extends SelectionAdapter {
   final CriterionPanel panel;

   NodeContentProvider(CriterionPanel panel) {
      this.panel = panel;
   }

   public void widgetSelected(SelectionEvent event) {
      this.panel.updateEnabledState();
      this.panel.getGroup().refreshState();
   }
}
