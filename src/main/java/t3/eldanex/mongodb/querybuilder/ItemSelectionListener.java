/*
 * Selection listener that removes its criterion panel from the parent group, then lays the group
 * out again so the remaining members close the gap.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {
   final CriterionPanel container;

   ItemSelectionListener(CriterionPanel container) {
      this.container = container;
   }

   public void widgetSelected(SelectionEvent event) {
      this.container.group.removeChild(this.container);
      this.container.group.relayout();
   }
}
