package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the raw shell output when its tool item is pressed.
 */
class ClearOutputListener extends SelectionAdapter
{
   final ShellPanel panel;

   ClearOutputListener(final ShellPanel panel)
   {
      this.panel = panel;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      panel.onOutputClear();
   }
}
