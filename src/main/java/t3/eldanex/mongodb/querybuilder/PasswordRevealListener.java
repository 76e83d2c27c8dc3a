package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupFactory;

/**
 * Clicking a criterion's move icon shows its tooltip as a popup, so the hint is found without
 * hovering.
 */
class PasswordRevealListener extends MouseAdapter {
   final CriterionPanel panel;

   PasswordRevealListener(CriterionPanel panel) {
      this.panel = panel;
   }

   public void mouseUp(MouseEvent event) {
      Shell shell = PopupFactory.createControlPopup(
         this.panel.getShell(), this.panel.moveIcon.getToolTipText(), 200, 200, this.panel.moveIcon);
      shell.setVisible(true);
      shell.setFocus();
   }
}
