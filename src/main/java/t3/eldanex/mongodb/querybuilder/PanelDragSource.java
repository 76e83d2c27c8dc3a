/*
 * Drag source for a clause group panel. dragStart sets the callbacks' dragging flag, uses the
 * drag-rule icon and highlights the panel in its parent group with no insertion point;
 * dragFinished clears all three. Both methods skip the work when the parent group is null or
 * disposed.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.ObjectDragSource;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;

class PanelDragSource extends ObjectDragSource {
   final ClauseGroup panel;

   PanelDragSource(ClauseGroup panel, Supplier supplier) {
      super(supplier);
      this.panel = panel;
   }

   public void dragStart(DragSourceEvent event) {
      if (!WidgetUtils.isNullOrDisposed(this.panel.group)) {
         this.panel.callbacks.setDragging(true);
         event.image = IconFactory.getImage(IconName.DragRule);
         this.panel.group.dropHighlight = this.panel;
         this.panel.group.dropBefore = null;
         this.panel.group.redrawAll();
      }

   }

   public void dragFinished(DragSourceEvent event) {
      if (!WidgetUtils.isNullOrDisposed(this.panel.group)) {
         this.panel.callbacks.setDragging(false);
         this.panel.group.dropHighlight = null;
         this.panel.group.dropBefore = null;
         this.panel.group.redrawAll();
      }

   }
}
