/*
 * Rebuilds the shell run context menu each time it opens. It adds three items, Run Entire Script,
 * Run Statement At Cursor and Run Selection, with icons chosen by whether the controller is
 * embedded. Each item is bound to its command id and a listener, and is enabled according to the
 * host's run and selection state. The host then adds its own extra items.
 */
package t3.eldanex.gui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.ContextMenuHelper;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;

/**
 * Shell runner menu listener
 */
class ShellRunMenuListener extends MenuAdapter
{
   /**
    * Package-visible, so the run listeners built with this object can reach the menu and the host.
    */
   final Menu menu;
   final ShellTabHost host;

   ShellRunMenuListener(final ShellTabHost host, final Menu menu)
   {
      this.host = host;
      this.menu = menu;
   }


   @Override
   public void menuShown(final MenuEvent e)
   {
      // Clears the old items first, so each showing starts from an empty menu and items are not
      // duplicated.
      ContextMenuHelper.clear(menu);

      // Run script
      MenuItem scriptItem = new ActionMenuItem(menu, SWT.PUSH);
      scriptItem.setText("Run Entire Script");
      // Embedded controllers get the raw-shell variant of each icon.
      scriptItem.setImage(IconFactory.getImage(host.getController().isEmbedded() ? IconName.RunRawShell : IconName.Run));
      ActionIdBinder.bind(scriptItem, CommandId.INTELLISHELL_RUN_SCRIPT);
      scriptItem.addSelectionListener(new RunScriptListener(this));
      // Enabled by the host's canRun state at the moment the menu opens.
      scriptItem.setEnabled(host.canRun());

      // Run statement at cursor
      MenuItem statementItem = new ActionMenuItem(menu, SWT.PUSH);
      statementItem.setText("Run Statement At Cursor");
      statementItem.setImage(IconFactory.getImage(host.getController().isEmbedded() ? IconName.RunAtCursorRawShell : IconName.RunAtCursor));
      ActionIdBinder.bind(statementItem, CommandId.INTELLISHELL_RUN_STATEMENT_AT_CURSOR);
      statementItem.addSelectionListener(new RunStatementListener(this));
      statementItem.setEnabled(host.canRun());

      // Run selection
      MenuItem selectionItem = new ActionMenuItem(menu, SWT.PUSH);
      selectionItem.setText("Run Selection");
      selectionItem.setImage(IconFactory.getImage(host.getController().isEmbedded() ? IconName.RunSelectionRawShell : IconName.RunSelection));
      ActionIdBinder.bind(selectionItem, CommandId.INTELLISHELL_RUN_SELECTION);
      selectionItem.addSelectionListener(new RunSelectionListener(this));
      // Needs a selection in addition to canRun, unlike the other two items.
      selectionItem.setEnabled(host.canRun() && host.hasSelection());

      // Additional items
      host.addShellMenuItems(menu);
   }

}
