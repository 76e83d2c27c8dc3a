package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rebuilds a criterion's value editor for the operator picked in its combo.
 */
class OperatorSelectionListener extends SelectionAdapter {
   final CriterionPanel panel;

   OperatorSelectionListener(CriterionPanel panel) {
      this.panel = panel;
   }

   public void widgetSelected(SelectionEvent event) {
      this.panel.syncValueEditor();
      this.panel.updateEnabledState();
      this.panel.getGroup().relayout();
   }
}
