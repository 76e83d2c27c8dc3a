package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Run Selection" of the shell run menu: runs the selected text.
 */
class RunSelectionListener extends SelectionAdapter
{
   final ShellRunMenuListener owner;

   RunSelectionListener(final ShellRunMenuListener owner)
   {
      this.owner = owner;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      if (owner.host.canRun() && owner.host.hasSelection()) owner.host.runSelection();
   }
}
