package t3.eldanex.gui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.ContextMenuHelper;

/**
 * Builds the context menu of the raw shell output each time it opens: copy, select all and clear.
 */
class OutputMenuListener extends MenuAdapter
{
   final ShellPanel panel;
   final Menu menu;

   OutputMenuListener(final ShellPanel panel, final Menu menu)
   {
      this.panel = panel;
      this.menu = menu;
   }


   @Override
   public void menuShown(final MenuEvent e)
   {
      ContextMenuHelper.clear(menu);
      final StyledText text = panel.getOutputView().getSourceViewer().getTextWidget();

      final MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
      copyItem.setText("Copy");
      copyItem.setEnabled(text.getSelectionCount() > 0);
      copyItem.addListener(SWT.Selection, event -> text.copy());

      final MenuItem selectAllItem = new MenuItem(menu, SWT.PUSH);
      selectAllItem.setText("Select All");
      selectAllItem.addListener(SWT.Selection, event -> text.selectAll());

      ContextMenuHelper.addSeparator(menu);

      final MenuItem clearItem = new MenuItem(menu, SWT.PUSH);
      clearItem.setText("Clear raw shell output");
      clearItem.addListener(SWT.Selection, event -> panel.onOutputClear());
   }
}
