package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Run Entire Script" of the shell run menu: runs the whole script of the host tab.
 */
class RunScriptListener extends SelectionAdapter
{
   final ShellRunMenuListener owner;

   RunScriptListener(final ShellRunMenuListener owner)
   {
      this.owner = owner;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      if (owner.host.canRun()) owner.host.runScript();
   }
}
