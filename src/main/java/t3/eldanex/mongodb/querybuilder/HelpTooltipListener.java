package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupFactory;

/**
 * Clicking a group's move handle shows its tooltip as a popup, so the hint is found without
 * hovering.
 */
class HelpTooltipListener extends MouseAdapter {
   final ClauseGroup group;

   HelpTooltipListener(ClauseGroup group) {
      this.group = group;
   }

   public void mouseUp(MouseEvent event) {
      Shell shell = PopupFactory.createControlPopup(
         this.group.getShell(), this.group.moveHandle.getToolTipText(), 200, 200, this.group.moveHandle);
      shell.setVisible(true);
      shell.setFocus();
   }
}
