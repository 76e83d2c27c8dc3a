package t3.eldanex.mongodb.querybuilder;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTarget;
import app.utils.document.DocumentNode;

/**
 * Drop listener of a group's header: a dragged panel goes to the top of the group, and fields
 * dragged from the documents each become a new criterion.
 */
class OptionsPage extends ConsumerDropTarget {
   final ClauseGroup group;

   OptionsPage(ClauseGroup group, Consumer<DraggablePanel> onDrop) {
      super(onDrop);
      this.group = group;
   }

   public void dragEnter(DropTargetEvent event) {
      List<DraggablePanel> members = this.group.members;
      if (!members.isEmpty()) {
         this.group.setDropBefore(members.get(0));
         this.group.redrawAll();
      }
   }

   public void dragLeave(DropTargetEvent event) {
      this.group.setDropBefore(null);
      this.group.redrawAll();
   }

   @Override
   public void drop(DropTargetEvent event) {
      Object data = dropData(event);
      if (data instanceof DraggablePanel) {
         this.dropConsumer.accept(data);
      } else if (data instanceof List) {
         for (Object node : (List) data) {
            if (node instanceof DocumentNode) {
               this.group.addConditionFor((DocumentNode) node);
            }
         }
      }
   }
}
