package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Turns the pinning of new result tabs on or off as its check item is toggled.
 */
class PinToggleListener extends SelectionAdapter
{
   final ShellPanel panel;
   final ToolItem item;

   PinToggleListener(final ShellPanel panel, final ToolItem item)
   {
      this.panel = panel;
      this.item = item;
   }


   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      panel.shellHost.setCacheEnabled(item.getSelection());
      panel.pinToggle.run();
   }
}
