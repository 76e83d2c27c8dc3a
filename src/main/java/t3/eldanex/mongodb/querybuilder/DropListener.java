package t3.eldanex.mongodb.querybuilder;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTarget;

/**
 * Drop listener of a panel inside a group: a panel dragged over it is marked to be inserted
 * before it, and a dropped panel goes to the consumer.
 */
class DropListener extends ConsumerDropTarget {
   final DraggablePanel panel;

   DropListener(DraggablePanel panel, Consumer<DraggablePanel> onDrop) {
      super(onDrop);
      this.panel = panel;
   }

   public void dragEnter(DropTargetEvent event) {
      this.panel.getGroup().setDropBefore(this.panel);
      this.panel.getGroup().redrawAll();
   }

   public void dragLeave(DropTargetEvent event) {
      if (this.panel.getGroup().getDropBefore() == this.panel) {
         this.panel.getGroup().setDropBefore(null);
         this.panel.getGroup().redrawAll();
      }
   }

   /**
    * Only a dragged panel is taken here; fields dragged from the documents go to the input
    * controls' own drop targets.
    */
   @Override
   public void drop(DropTargetEvent event) {
      Object data = dropData(event);
      if (data instanceof DraggablePanel) {
         this.dropConsumer.accept(data);
      }
   }
}
