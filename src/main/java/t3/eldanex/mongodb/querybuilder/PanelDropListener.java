package t3.eldanex.mongodb.querybuilder;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTarget;
import t3.utils.widgets.WidgetUtils;

/**
 * Drop listener for the group's empty drop area. The enter and leave logic mirrors
 * SortDropListener but works on the group's panels.
 */
class PanelDropListener extends ConsumerDropTarget {
   final ClauseGroup group;

   PanelDropListener(ClauseGroup group, Consumer onDrop) {
      super(onDrop);
      this.group = group;
   }

   public void dragEnter(DropTargetEvent event) {
      if (this.group.panels.isEmpty()) {
         this.group.updateDropFeedback();
      } else if (((DraggablePanel)this.group.panels.get(0)).toDisplay(0, 0).y > event.y) {
         this.group.currentDropPanel = (DraggablePanel)this.group.panels.get(0);
         this.group.previousDropPanel = this.group.currentDropPanel;
         this.group.dragOverControls.add(this.group.dropArea);
         this.group.updateDropFeedback();
      } else if (!WidgetUtils.isNullOrDisposed(this.group.previousDropPanel)) {
         this.group.currentDropPanel = this.group.previousDropPanel;
         this.group.dragOverControls.add(this.group.dropArea);
         this.group.updateDropFeedback();
      }

   }

   public void dragLeave(DropTargetEvent event) {
      // The current target is saved into previousDropPanel so that re-entering the area restores
      // it.
      if (this.group.removeDragOver(this.group.dropArea)) {
         this.group.previousDropPanel = this.group.currentDropPanel;
         this.group.currentDropPanel = null;
         this.group.updateDropFeedback();
      }
   }
}
