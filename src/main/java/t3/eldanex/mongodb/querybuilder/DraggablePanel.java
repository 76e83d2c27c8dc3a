package t3.eldanex.mongodb.querybuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.ToggleState;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilderState;
import t3.utils.state.DocumentNode;
import t3.utils.state.DocumentNodes;

/**
 * Base for the panels inside a clause group. Most hooks return neutral defaults (empty type name,
 * null title, empty, edit mode off, dropping refused) so subclasses override only what they use.
 */
public abstract class DraggablePanel extends Composite {
   protected ClauseGroup group;
   private Label label;
   // Controls whose value is saved in this panel's state, by state key
   private final Map<String, Control> boundControls = new LinkedHashMap<>();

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
    * A dropped panel is moved into this panel's group,
    * with this panel set as the drop target first so the move knows where to insert.
    */
   protected void setupDropTarget() {
      DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
      target.addDropListener(new DropListener(this, (Consumer<DraggablePanel>) (draggablePanel) -> {
         this.group.setDropBefore(this);
         this.group.moveHere(draggablePanel);
      }));
   }

   public boolean isEmpty() {
      return true;
   }

   protected abstract void refresh();

   public void onUpdate() {
   }

   /**
    * Brings the panel's display up to date after its values changed from outside, as on a restore.
    */
   public void refreshView() {
      refresh();
   }

   void onReset() {
   }

   // Walks up the parent groups to the nearest top-level one
   ClauseGroup findAncestorGroup() {
      ClauseGroup g = this.group;

      while(g != null) {
         if (g.isRoot()) {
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

   /**
    * Includes or excludes this panel's part of the query; for a plain panel that is its include
    * checkbox, which setDragEnabled sets.
    */
   public void setIncluded(boolean include) {
      setDragEnabled(include);
   }

   /**
    * A change of a member is a change of its group: the group recomputes its inclusion, notifies
    * the query handler and saves its state.
    */
   public void refreshState() {
      if (this.group != null) {
         this.group.refreshState();
      }
   }

   /**
    * Has the view holding the query builder save the builder's state, this panel's included.
    */
   public void registerState() {
      QueryBuilderState.updateView(this);
   }

   public void stateChanged() {
      QueryBuilderState.updateView(this);
   }

   /**
    * Saves the control's value (combo text or button selection) under the key in this panel's
    * state, and restores it from there.
    */
   protected void bindState(Control control, String key) {
      this.boundControls.put(key, control);
   }

   protected void saveBaseState(DocumentNode state) {
      this.boundControls.forEach((key, control) -> {
         if (control instanceof Combo) {
            state.put(key, ((Combo) control).getText());
         } else if (control instanceof Button) {
            state.put(key, ((Button) control).getSelection());
         }
      });
   }

   /**
    * Gives the bound controls the values saved in the state being restored, if any.
    */
   protected void restoreSubordinates() {
      DocumentNode state = DocumentNodes.current();
      if (state == null) {
         return;
      }
      this.boundControls.forEach((key, control) -> {
         Object value = state.get(key);
         if (control instanceof Combo && value instanceof String) {
            ((Combo) control).setText((String) value);
         } else if (control instanceof Button && value instanceof Boolean) {
            ((Button) control).setSelection((Boolean) value);
         }
      });
   }

   protected boolean canDrop() {
      return false;
   }
}
