/*
 * Drop listener for one input control inside a criterion panel. dragEnter marks the criterion as
 * the group's insertion point and pushes the control's state. dragLeave restores the control's
 * colors and clears the mark only when a state is popped. drop resolves its string data through
 * DragDataRegistry: a list of field nodes fills this criterion and adds conditions, and a panel is
 * moved before it. Every handler returns at once while edit mode is FALSE.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import app.utils.ToggleState;
import app.utils.DragDataRegistry;
import app.utils.document.DocumentNode;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class InputDropTarget extends DropTargetAdapter {
   final CriterionPanel target;
   final Control control;
   // Original colors of the control, restored when the drag leaves it
   final Color background;
   final Color foreground;

   InputDropTarget(CriterionPanel target, Control control, 
      Color background, Color foreground) {
      this.target = target;
      this.control = control;
      this.background = background;
      this.foreground = foreground;
   }

   public void dragEnter(DropTargetEvent event) {
      // With edit mode off no state is pushed, and dragLeave returns early by the same test, so
      // push and pop stay paired.
      if (target.getEditMode() == ToggleState.FALSE) return;
      if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
         // The control is recolored only while the group's callbacks report isValid() as false; in
         // the other case only the insertion mark below changes.
         if (!target.group.getCallbacks().isValid()) {
            control.setBackground(ColorFactory.getSelectionBackground());
            control.setForeground(ColorFactory.getSelectionForeground());
         }
      }
      // Makes this criterion the insertion point and pushes the control's state, so that dragLeave
      // can tell whether there is anything to undo.
      target.group.setDropBefore(target);
      target.group.setDropHighlight(target.group.dropHighlight);
      target.group.pushState(control);
      target.group.redrawAll();
   }

   public void dragLeave(DropTargetEvent event) {
      if (target.getEditMode() == ToggleState.FALSE) return;
      if (!target.group.getCallbacks().isValid()) {
         // Colors are restored by control type and platform. Windows combos and every Text use
         // theme colors, falling back to the saved ones. Combos on a Mac with both system and app
         // in dark mode get a fixed RGB color. Any other control gets the saved colors back.
         if (Combo.class.isAssignableFrom(control.getClass()) && Platform.isWindows()) {
            control.setBackground(Theme.getColor("secondary-background", background));
            control.setForeground(Theme.getColor("text", foreground));
         }
         else if (Combo.class.isAssignableFrom(control.getClass()) && Platform.isMac() 
            && Display.isSystemDarkTheme() && ThemeSettings.ACTIVE.isDark()) {
            control.setBackground(ColorFactory.getColor(75, 75, 78));
            control.setForeground(Theme.getColor("text"));
         }
         else if (Text.class.isAssignableFrom(control.getClass())) {
            control.setBackground(Theme.getColor("secondary-background", background));
            control.setForeground(Theme.getColor("text", foreground));
         }
         else {
            control.setBackground(background);
            control.setForeground(foreground);
         }
      }
      // If popState finds nothing pushed for this control, the insertion mark and highlight stay
      // as they are.
      if (!target.group.popState(control)) return;
      target.group.setDropBefore(null);
      target.group.setDropHighlight(target);
      target.group.redrawAll();
   }

   public void drop(DropTargetEvent event) {
      if (target.getEditMode() == ToggleState.FALSE) return;
      if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
         if (event.data instanceof String) {
            // The event carries only a string key; the dragged object itself comes from
            // DragDataRegistry.take.
            Object eventData = DragDataRegistry.take((String) event.data);
            if (eventData instanceof List) {
               try {
                  List list = (List) eventData;
                  if (!list.isEmpty()) {
                     // The first field fills this criterion, the others become new clauses
                     DocumentNode node = (DocumentNode) list.get(0);
                     // Each unsupported node shows its own message. For a list of three nodes
                     // where only the first is supported, the first fills this criterion and the
                     // other two produce two messages.
                     if (TypeChecker.isSupportedType(node.getValueType())) {
                        target.setField(node);
                     }
                     else {
                        LogicalGroupPanel.showUnsupportedType(target.getShell());
                     }
                     for (int i = 1; i < list.size(); i++) {
                        node = (DocumentNode) list.get(i);
                        if (TypeChecker.isSupportedType(node.getValueType())) {
                           target.group.addConditionFor(node);
                        }
                        else {
                           LogicalGroupPanel.showUnsupportedType(target.getShell());
                        }
                     }
                     // The group is laid out once, after every node has been handled, rather than
                     // once per added condition.
                     target.group.relayout();
                  }
               }
               catch (ClassCastException cast) { /* not a list of fields */ }
            }
            else if (eventData instanceof DraggablePanel) {
               // A dragged panel is placed directly before this criterion in its group.
               target.group.setDropBefore(target);
               target.group.moveHere((DraggablePanel) eventData);
            }
         }
      }
      // Reached by every drop while in edit mode, whatever the data, so the insertion mark and all
      // pushed states are cleared even when nothing was applied.
      target.group.setDropBefore(null);
      target.group.clearStates();
      target.group.redrawAll();
   }
}
