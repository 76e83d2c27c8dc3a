package t3.eldanex.gui.editor;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.onboarding.ShellNotice;

/**
 * The tab that hosts a shell panel: it runs the shell's scripts, shows notices above the output
 * and passes on the messages of notice links.
 */
interface ShellTabHost
{
   Composite getParent();

   IntelliShellController getController();

   boolean canRun();

   boolean hasSelection();

   void addShellMenuItems(Menu menu);

   void runScript();

   void runStatementAtCursor();

   void runSelection();

   void addMessageListener(Consumer<String> listener);

   void showNotice(ShellNotice notice, String text, boolean alwaysShow);

   void dismissNotice(ShellNotice notice);

   boolean isNoticeShown(ShellNotice notice);
}
