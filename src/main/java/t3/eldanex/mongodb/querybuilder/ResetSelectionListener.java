/*
 * Selection listener that toggles the global type-label setting, then resets the nearest top-level
 * group of the given panel. When the panel has no such group, only the toggle happens.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

class ResetSelectionListener extends SelectionAdapter {
   final DraggablePanel panel;
   final TypeChecker owner;

   ResetSelectionListener(TypeChecker owner, DraggablePanel panel) {
      this.owner = owner;
      this.panel = panel;
   }

   public void widgetSelected(SelectionEvent event) {
      QueryBuilder.toggleShowTypeLabel();
      ClauseGroup group = this.panel.findAncestorGroup();
      if (group != null) {
         group.onReset();
      }
   }
}
