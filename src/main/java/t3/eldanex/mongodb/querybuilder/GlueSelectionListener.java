package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies the logical operator picked in a group's combo, whose items follow
 * LogicalOperator.values() order.
 */
class GlueSelectionListener extends SelectionAdapter {
   final ClauseGroup group;

   GlueSelectionListener(ClauseGroup group) {
      this.group = group;
   }

   public void widgetSelected(SelectionEvent event) {
      int index = this.group.glueCombo.getSelectionIndex();
      if (index < 0) {
         return;
      }
      this.group.setGlue(LogicalOperator.values()[index]);
      this.group.relayout();
      this.group.onUpdate();
   }
}
