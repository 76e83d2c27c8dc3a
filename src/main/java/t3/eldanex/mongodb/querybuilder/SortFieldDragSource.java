/*
 * Drag source for one sort field. dragStart sets the container's dragging flag, shows the
 * drag-rule icon, makes this field the container's hover item and clears its drag source.
 * dragFinished clears the flag, the hover item and the drag source again. Both methods redraw the
 * container so the marks appear or vanish at once.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.ObjectDragSource;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class SortFieldDragSource extends ObjectDragSource {
   final SortFieldWidget sortField;

   SortFieldDragSource(SortFieldWidget sortField, Supplier supplier) {
      super(supplier);
      this.sortField = sortField;
   }

   public void dragStart(DragSourceEvent event) {
      this.sortField.sortContainer.getCallbacks().setDragging(true);
      event.image = IconFactory.getImage(IconName.DragRule);
      this.sortField.sortContainer.setHoverItem(this.sortField);
      // The cast picks the DraggableItem overload of setDragSource for the null argument.
      this.sortField.sortContainer.setDragSource((DraggableItem)null);
      this.sortField.sortContainer.redraw();
   }

   public void dragFinished(DragSourceEvent event) {
      this.sortField.sortContainer.getCallbacks().setDragging(false);
      this.sortField.sortContainer.setHoverItem(null);
      this.sortField.sortContainer.setDragSource((DraggableItem)null);
      this.sortField.sortContainer.redraw();
   }
}
