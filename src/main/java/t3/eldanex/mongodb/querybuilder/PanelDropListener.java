/*
 * Drop listener for a clause group's body that keeps the group's dropBefore and dropAfter members
 * in step with the pointer. On entry it pushes the body's state, and on leave it undoes the change
 * only if popState reports a pushed state.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTarget;
import t3.utils.widgets.WidgetUtils;

class PanelDropListener extends ConsumerDropTarget {
   final ClauseGroup group;

   PanelDropListener(ClauseGroup group, Consumer onDrop) {
      super(onDrop);
      this.group = group;
   }

   public void dragEnter(DropTargetEvent event) {
      if (this.group.members.isEmpty()) {
         this.group.redrawAll();
      } else if (((DraggablePanel)this.group.members.get(0)).toDisplay(0, 0).y > event.y) {
         this.group.dropAfter = (DraggablePanel)this.group.members.get(0);
         this.group.dropBefore = this.group.dropAfter;
         this.group.pushState(this.group.body);
         this.group.redrawAll();
      } else if (!WidgetUtils.isNullOrDisposed(this.group.dropBefore)) {
         this.group.dropAfter = this.group.dropBefore;
         this.group.pushState(this.group.body);
         this.group.redrawAll();
      }

   }

   public void dragLeave(DropTargetEvent event) {
      if (this.group.popState(this.group.body)) {
         // Moves dropAfter back into dropBefore, so a re-entry finds the same insertion point.
         this.group.dropBefore = this.group.dropAfter;
         this.group.dropAfter = null;
         this.group.redrawAll();
      }
   }
}
