package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The delete button of a nested group: removes the group from its parent group and lays the
 * parent out again.
 */
class RefreshOnSelectListener extends SelectionAdapter {
   final ClauseGroup group;

   RefreshOnSelectListener(ClauseGroup group) {
      this.group = group;
   }

   public void widgetSelected(SelectionEvent event) {
      ClauseGroup parent = this.group.getGroup();
      if (parent == null) {
         return;
      }
      parent.removeChild(this.group);
      parent.relayout();
   }
}
