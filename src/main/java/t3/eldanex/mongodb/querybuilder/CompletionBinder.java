package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;

/**
 * Lets a field dragged from the documents, or a dragged panel, be dropped on a criterion's field
 * combo.
 */
final class CompletionBinder {

   private CompletionBinder() {
   }

   static void attach(Combo combo, CriterionPanel panel) {
      DropTarget target = new DropTarget(combo, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      target.addDropListener(new InputDropTarget(panel, combo, combo.getBackground(), combo.getForeground()));
   }
}
