/*
 * Mouse listener that, on mouse release over its label, opens a popup from PopupFactory on the
 * owner's shell. The popup shows the label's tooltip text, receives 200, 200 and the label, and is
 * then made visible and given focus.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupFactory;

class TooltipMouseListener extends MouseAdapter {
   final Label label;
   final ProjectionFieldEditor owner;

   TooltipMouseListener(ProjectionFieldEditor owner, Label label) {
      this.owner = owner;
      this.label = label;
   }

   public void mouseUp(MouseEvent event) {
      Shell shell = PopupFactory.createControlPopup(
         this.owner.getShell(), this.label.getToolTipText(), 200, 200, this.label);
      shell.setVisible(true);
      shell.setFocus();
   }
}
