package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the "Use legacy shell" switch: the shell process of the tab is restarted so that the
 * switched shell takes over.
 */
class LegacyShellListener extends SelectionAdapter
{
   final ShellPanel panel;

   LegacyShellListener(final ShellPanel panel)
   {
      this.panel = panel;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      if (!panel.legacyShellItem.getEnabled()) return;
      panel.shellHost.restartShell();
   }
}
