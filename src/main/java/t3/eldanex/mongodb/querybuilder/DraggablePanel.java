package t3.eldanex.mongodb.querybuilder;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.ToggleState;

/**
 * Base for the panels inside a clause group. Most hooks return neutral defaults (empty type name,
 * null title, empty, edit mode off, dropping refused) so subclasses override only what they use.
 */
public abstract class DraggablePanel extends Composite {
   protected ClauseGroup group;
   private Label label;

   protected DraggablePanel(Composite parent, int style, ClauseGroup group) {
      super(parent, style);
      this.group = group;
   }

   public Label getLabel() {
      return this.label;
   }

   public void setLabel(Label label) {
      this.label = label;
   }

   /**
    * Clears the field after disposing so later calls to setLabelBackground and disposeLabel do
    * nothing instead of touching a disposed widget.
    */
   public void disposeLabel() {
      if (this.label != null) {
         this.label.dispose();
         this.label = null;
      }
   }

   public void setLabelBackground(Color color) {
      if (this.label != null) {
         this.label.setBackground(color);
      }
   }

   public String getTypeName() {
      return "";
   }

   public String getTitle() {
      return null;
   }

   public ClauseGroup getGroup() {
      return this.group;
   }

   /**
    * 19 is DROP_COPY | DROP_MOVE | DROP_DEFAULT. A dropped panel is moved into this panel's group,
    * with this panel set as the drop target first so the move knows where to insert.
    */
   protected void setupDropTarget() {
      DropTarget target = new DropTarget(this, 19);
      target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
      target.addDropListener(new DropListener(this, (Consumer<DraggablePanel>) (draggablePanel) -> {
         this.group.setDropTarget(this);
         this.group.movePanel(draggablePanel);
      }));
   }

   public boolean isEmpty() {
      return true;
   }

   protected abstract void refresh();

   public void onUpdate() {
   }

   void onReset() {
   }

   // Walks up the parent groups to the nearest top-level one
   ClauseGroup findAncestorGroup() {
      ClauseGroup g = this.group;

      while(g != null) {
         if (g.isTopLevel()) {
            return g;
         }

         g = g.group;
      }

      return null;
   }

   /**
    * Follows the group chain up from the given panel, so a panel counts as its own descendant.
    * Used to stop a group being dropped into itself.
    */
   boolean isDescendantOf(DraggablePanel panel) {
      DraggablePanel p = panel;

      while(p != null) {
         if (p == this) {
            return true;
         }

         p = p.group;
      }

      return false;
   }

   public ToggleState getEditMode() {
      return ToggleState.FALSE;
   }

   public void setDragEnabled(boolean enabled) {
   }

   protected boolean canDrop() {
      return false;
   }
}
