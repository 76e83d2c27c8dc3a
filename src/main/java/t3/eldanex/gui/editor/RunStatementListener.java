package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Run Statement At Cursor" of the shell run menu: runs the statement under the cursor.
 */
class RunStatementListener extends SelectionAdapter
{
   final ShellRunMenuListener owner;

   RunStatementListener(final ShellRunMenuListener owner)
   {
      this.owner = owner;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      if (owner.host.canRun()) owner.host.runStatementAtCursor();
   }
}
