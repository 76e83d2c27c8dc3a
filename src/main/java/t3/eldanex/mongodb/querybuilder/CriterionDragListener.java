package t3.eldanex.mongodb.querybuilder;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.ObjectDragSource;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;

/**
 * Drag source for one criterion row. While it is dragged the group's callbacks report a drag, so
 * the groups paint their drop lines.
 */
class CriterionDragListener extends ObjectDragSource {
   final CriterionPanel panel;

   CriterionDragListener(CriterionPanel panel, Supplier supplier) {
      super(supplier);
      this.panel = panel;
   }

   public void dragStart(DragSourceEvent event) {
      ClauseGroup group = this.panel.getGroup();
      if (WidgetUtils.isNullOrDisposed(group)) {
         return;
      }
      group.getCallbacks().setDragging(true);
      event.image = IconFactory.getImage(IconName.DragRule);
      group.setDropBefore(null);
      group.redrawAll();
   }

   public void dragFinished(DragSourceEvent event) {
      ClauseGroup group = this.panel.getGroup();
      if (WidgetUtils.isNullOrDisposed(group)) {
         return;
      }
      group.getCallbacks().setDragging(false);
      group.setDropBefore(null);
      group.setDropHighlight(null);
      group.redrawAll();
   }
}
