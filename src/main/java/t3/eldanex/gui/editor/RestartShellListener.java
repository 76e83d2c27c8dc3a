package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restarts the panel's MongoDB shell process when its tool item is pressed.
 */
class RestartShellListener extends SelectionAdapter
{
   final ShellPanel panel;

   RestartShellListener(final ShellPanel panel)
   {
      this.panel = panel;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      panel.shellHost.restartShell();
   }
}
