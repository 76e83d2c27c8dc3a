package t3.eldanex.mongodb.querybuilder;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.DragDataRegistry;
import app.utils.document.DocumentNode;

/**
 * Drop handling of the empty sort panel: each field dragged from the documents becomes a sort
 * field, and a dragged sort field moves to the end of the list.
 */
class EmptyDropListener extends DropTargetAdapter {
   final EmptyDropPanel panel;
   final SortContainer2 container;

   EmptyDropListener(EmptyDropPanel panel, SortContainer2 container) {
      this.panel = panel;
      this.container = container;
   }

   public void dragEnter(DropTargetEvent event) {
      this.container.setDropTarget(this.panel);
      this.container.pushState(this.panel);
      this.container.redraw();
   }

   public void dragLeave(DropTargetEvent event) {
      if (this.container.popState(this.panel)) {
         this.container.setDropTarget(null);
         this.container.redraw();
      }
   }

   public void drop(DropTargetEvent event) {
      if (!(event.data instanceof String)) {
         return;
      }
      Object data = DragDataRegistry.take((String) event.data);
      if (data instanceof SortFieldWidget) {
         this.container.setDropTarget(this.panel);
         this.container.dropItem((SortFieldWidget) data);
      } else if (data instanceof List) {
         for (Object node : (List) data) {
            if (node instanceof DocumentNode) {
               this.container.insertField(((DocumentNode) node).getPath(), true, false, false);
            }
         }
         this.container.refreshLayout();
      }
   }
}
