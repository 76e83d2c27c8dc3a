/*
 * Drop listener for a sort container that keeps its dropTarget and dragSource items in step with
 * the pointer. On entry it pushes the container's state, and on leave it undoes the change only
 * when popState reports a pushed state.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTarget;
import t3.utils.widgets.WidgetUtils;

class SortDropListener extends ConsumerDropTarget {
   final SortContainer2 panel;

   SortDropListener(SortContainer2 container, Consumer onDrop) {
      super(onDrop);
      this.panel = container;
   }

   public void dragEnter(DropTargetEvent event) {
      if (this.panel.items.isEmpty()) {
         this.panel.redraw();
      } else if (((DraggableItem)this.panel.items.get(0)).toDisplay(0, 0).y > event.y) {
         this.panel.dropTarget = (DraggableItem)this.panel.items.get(0);
         this.panel.dragSource = this.panel.dropTarget;
         this.panel.pushState(this.panel);
         this.panel.redraw();
      } else if (!WidgetUtils.isNullOrDisposed(this.panel.dragSource)) {
         this.panel.dropTarget = this.panel.dragSource;
         this.panel.pushState(this.panel);
         this.panel.redraw();
      }

   }

   public void dragLeave(DropTargetEvent event) {
      if (this.panel.popState(this.panel)) {
         this.panel.dragSource = this.panel.dropTarget;
         this.panel.dropTarget = null;
         this.panel.redraw();
      }

   }
}
