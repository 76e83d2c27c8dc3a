/*
 * Builds the raw shell output tab: a toolbar with restart, an optional legacy-shell switch, clear
 * and pin toggle, above a ShellOutputView. It reacts to shell lifecycle events as a
 * ShellEventListener. Command start and finish retitle the tab and dismiss notices, received
 * output is appended and may raise a truncation notice, and a reset clears the view before writing
 * the welcome text and the shell descriptor. Notices are shown and dismissed through the
 * ShellTabHost, which also relays messages such as restart-shell from notice links. The
 * welcomeShown flag is cleared on reset, exit and finish, and set by the next append.
 */
package t3.eldanex.gui.editor;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.editor.sync.ToggleSync;
import t3.eldanex.gui.onboarding.ShellNotice;
import app.utils.AppInfo;
import app.utils.Platform;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.os.MacVersion;
import t3.utils.query.results.ExecutionResult;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Represents a panel containing raw shell output
 */
class ShellPanel extends ShellPanelBase implements ShellEventListener
{
   final IntelliShellController shellHost;
   private final ShellTabHost   tabHost;
   private final Cursor         waitCursor;
   private final Cursor         textCursor;
   private final ShellOutputView outputView;
   private ToolBar              toolBar;
   private ToolItem             restartItem;
   ToolItem                     legacyShellItem;
   Runnable                     pinToggle;
   /**
    * Cleared after reset, exit and command finish, so the first append afterwards passes true to
    * appendLines.
    */
   private boolean              welcomeShown = false;
   
   /**
    * @param parent The parent panel
    * @param shellHost The {@link IntelliShellController} instance to use
    * @param host The parent {@link ShellTabHost}
    */
   ShellPanel(final Composite parent, final IntelliShellController shellHost, final ShellTabHost host)
   {
      super(parent, SWT.NONE);
      this.shellHost = shellHost;
      tabHost = host;
      // The cast fixes the target type of the method reference for addMessageListener.
      host.addMessageListener((Consumer<String>) this::handleHostMessage);

      final KeyBindings keyBindings = createKeyBindings();
      // A key is claimed only when doit is still true and a binding handles it; setting doit to
      // false stops focus traversal for that key.
      host.getParent().addTraverseListener(e -> { if (e.doit && keyBindings.handleTraverse(e.keyCode, e.stateMask)) e.doit = false; });    // keys handled by the key bindings do not traverse

      setLayout(GridLayoutBuilder.create().margins(0,0).build());
      // The toolbar is created before the output view so that it comes first in this composite's
      // layout.
      createToolbar(this);
      outputView = createOutputView(this);
      // The original text cursor is saved so restoreCursor can put it back.
      textCursor = outputView.getSourceViewer().getTextWidget().getCursor();
      // The wait cursor is a system cursor owned by the display, so it must not be disposed here.
      waitCursor = outputView.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);

      showOutput(outputView);
   }


   /**
    * Creates and sets up the shell panel toolbar
    * 
    * @param parent The parent composite to add the toolbar to
    */
   private void createToolbar(final Composite parent)
   {
      // Wrapper composite holding the toolbar
      final Composite toolbarHolder = new Composite(parent, SWT.NONE);
      toolbarHolder.setLayout(GridLayoutBuilder.create().numColumns(3).spacing(3,3).margins(5,0).extendedMargins(0,0,2,2).build());
      toolbarHolder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
      
      toolBar = (ToolBar) WidgetFactory.TOOLBAR.create(toolbarHolder);
      toolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());

      // Restart
      restartItem = new ToolItem(toolBar, SWT.PUSH);
      restartItem.setText("Restart the MongoDB Shell");
      restartItem.setToolTipText("Restart the underlying MongoDB Shell process");
      restartItem.addSelectionListener(new RestartShellListener(this));
      restartItem.setImage(IconFactory.getImage(IconName.RestartMongoShell));

      WidgetUtils.addToolSpacer(toolBar, 4);

      // Use Mongo / Use legacy shell
      if (!shellHost.isEmbedded()) {
         addLegacyShellItem(toolBar);
         WidgetUtils.addToolSpacer(toolBar, 4);
      }
      
      // Clear
      final ToolItem clearItem = new ToolItem(toolBar, SWT.PUSH);
      clearItem.setImage(IconFactory.getImage(IconName.Broom));
      clearItem.setText("Clear raw shell output");
      ActionIdBinder.bindWithToolTip(clearItem, "Clears the raw shell output tab", CommandId.INTELLISHELL_CLEAR_RESULT_VIEW, "");
      clearItem.addSelectionListener(new ClearOutputListener(this));
      WidgetUtils.addToolSeparator(toolBar);
      
      // Pin toggle
      final ToolItem pinItem = new ToolItem(toolBar, SWT.CHECK);
      pinItem.setText("Pin new results");
      pinItem.setToolTipText("Pin new result tabs by default");
      pinItem.setImage(IconFactory.getImage(IconName.Pin));
      // The returned Runnable is run once now and kept in pinToggle so other code can run it
      // again.
      pinToggle = ToggleSync.sync(pinItem, shellHost::isCacheEnabled);
      pinToggle.run();
      pinItem.addSelectionListener(new PinToggleListener(this, pinItem));
   }


   private void addLegacyShellItem(final ToolBar toolBar)
   {
      legacyShellItem = new ToolItem(toolBar, SWT.CHECK);
      legacyShellItem.setText("Use legacy shell");
      legacyShellItem.setImage(IconFactory.getImage(IconName.UseLegacyShell));
      // The item starts disabled with a custom-executable tooltip; enableLegacyShellSwitch later
      // turns it on.
      legacyShellItem.setEnabled(false);
      legacyShellItem.setToolTipText("Switching the MongoDB Shell is not available, since the IntelliShell is using a custom executable.\n" +
                                     "Please manually edit the \"IntelliShell\" settings on the global preferences instead and restart the shell.");
      legacyShellItem.addSelectionListener(new LegacyShellListener(this));
   }


   /**
    * Enables the legacy shell switch and sets its state
    * @param isLegacy If the legacy shell is currently used
    */
   public void enableLegacyShellSwitch(final boolean isLegacy)
   {
      // Null when the shell is embedded, because no switch was created.
      if (legacyShellItem == null) return;

      legacyShellItem.setSelection(isLegacy);
      legacyShellItem.setEnabled(true);
      // The tooltip names the shell to switch to: with isLegacy true it reads "Change to mongosh
      // shell...".
      legacyShellItem.setToolTipText("Change to " + (isLegacy ? "mongosh" : "mongo") + " shell and restart the shell process in this tab");
   }


   /**
    * @param globalSettings If the problem is with the global settings, instead of a connection
    */
   public void disableLegacyShellSwitch(final boolean globalSettings, final boolean fallbackSwitchState)
   {
      if (legacyShellItem == null) return;

      // The check state is set to the caller's fallback even while the item is disabled.
      legacyShellItem.setSelection(fallbackSwitchState);
      legacyShellItem.setEnabled(false);
      // With globalSettings true the text reads "...since the global settings use a custom
      // executable." and points to the global preferences; otherwise it blames the connection
      // configuration.
      legacyShellItem.setToolTipText("Switching the MongoDB Shell is not available, since the " + (globalSettings ? "global settings use a custom executable. " : "connection uses a custom configuration.") + "\n" +
                                     "Please manually edit the \"IntelliShell\" settings on " + (globalSettings ? "the global preferences" : "your connection configuration") + " instead and restart the shell.");
   }
   
   
   /**
    * Appends a number of lines of output.
    * 
    * @param lines The shell output lines to append
    * @return true if some lines had to be truncated
    */
   private boolean appendOutputLines(final List lines)
   {
      // The second argument is true only on the first append since welcomeShown was last cleared;
      // welcomeShown is then set whether or not lines were truncated.
      final boolean result = outputView.appendLines(lines, !welcomeShown);
      welcomeShown = true;
      
      // An explicit redraw is forced only when the platform version is Big Sur.
      if (MacVersion.BIGSUR.equals(Platform.get().getVersion())) outputView.redraw();
      return result;
   }


   private void clearOutputWithoutRedraw()
   {
      // Redraw is turned off during the three-step reset so the steps do not repaint one by one;
      // the finally block turns it back on even if the reset throws.
      outputView.getSourceViewer().setRedraw(false);
      try {
         resetOutputView();      
      } finally {
         outputView.getSourceViewer().setRedraw(true);
      }
   }


   private void resetOutputView()
   {
      outputView.clearOutput();
      outputView.setText("");
      outputView.setLines(Collections.emptyList());
   }


   private ShellOutputView createOutputView(final Composite parent)
   {
      final ShellOutputView outputView = new ShellOutputView(parent, SWT.NONE);

      outputView.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
      
      // Make line numbers & vertical ruler invisible
      outputView.setLineNumbersVisible(false);
      outputView.setOverviewRulerVisible(false);
      
      final Menu menu = outputView.getContextMenu();
      // The listener gets both this panel and the menu, so it can fill the menu when it opens.
      menu.addMenuListener(new OutputMenuListener(this, menu));

      return outputView;
   }
   
   
   KeyBindings createKeyBindings()
   {
      final KeyBindings keyBindings = new KeyBindings();
      
      // ESC stops the running indicator
      keyBindings.onKey(SWT.ESC).perform(() -> { if (shellHost.runningIndicator != null) shellHost.runningIndicator.stop(); });
      // This is the same command id that the clear toolbar item's tooltip is bound to, so the key
      // and the button share one action.
      keyBindings.onCommand(CommandId.INTELLISHELL_CLEAR_RESULT_VIEW).perform(this::onOutputClear);

      return keyBindings;
   }


   /**
    * Enables the restart toolbar item
    * 
    * @param state true to enable, false to disable
    */
   public void setRestartEnabled(final boolean state)
   {
      // Skipped when the item is disposed.
      if (!WidgetUtils.isDisposed(restartItem)) restartItem.setEnabled(state);
   }

      
   private void dismissNotice(final ShellNotice shellNotice)
   {
      tabHost.dismissNotice(shellNotice);
   }


   private boolean isNoticeShown(final ShellNotice shellNotice)
   {
      return tabHost.isNoticeShown(shellNotice);
   }


   private void showNotice(final ShellNotice shellNotice, final String text, final boolean alwaysShow)
   {
      tabHost.showNotice(shellNotice, text, alwaysShow);
   }


   private void handleHostMessage(final String message)
   {
      // Matches the restart-shell action link in the frozen, terminated and interrupt notices; any
      // other message is ignored.
      if ("restart-shell".equals(message))
      {
         // Open notices are dismissed before the restart so a frozen or terminated notice does not
         // outlive the old process.
         resetNotices();
         shellHost.restartShell();
      }
   }


   private void showTruncatedNotice()
   {
      // alwaysShow is false here, unlike the SSH replica notice.
      showNotice(ShellNotice.SHELL_LINES_TRUNCATED, "Some output lines with more than 64000 characters have been truncated in the text output.", false);
   }
   
   
   private void dismissTruncatedNotice()
   {
      dismissNotice(ShellNotice.SHELL_LINES_TRUNCATED);
   }


   private boolean isTruncatedNoticeShown()
   {
      return isNoticeShown(ShellNotice.SHELL_LINES_TRUNCATED);
   }
   
   
   private void showFrozenNotice()
   {
      showNotice(ShellNotice.SHELL_PROCESS_SEEMS_FROZEN, AppInfo.getName() + " hasn't seen output from the MongoDB Shell for a while. It might have frozen. <a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.", false);
   }
   
   
   private void dismissFrozenNotice()
   {
      dismissNotice(ShellNotice.SHELL_PROCESS_SEEMS_FROZEN);
   }


   private boolean isFrozenNoticeShown()
   {
      return isNoticeShown(ShellNotice.SHELL_PROCESS_SEEMS_FROZEN);
   }
   
   
   private void showTerminatedNotice()
   {
      showNotice(ShellNotice.SHELL_PROCESS_HAS_TERMINATED, "The MongoDB Shell has terminated. <a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.", false);
   }
   
   
   private void dismissTerminatedNotice()
   {
      dismissNotice(ShellNotice.SHELL_PROCESS_HAS_TERMINATED);
   }
   
   
   private void showInterruptNotice()
   {
      showNotice(ShellNotice.SHELL_INTERRUPT_REQUESTED, "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart the shell.", false);
   }
   
   
   private boolean isInterruptNoticeShown()
   {
      return isNoticeShown(ShellNotice.SHELL_INTERRUPT_REQUESTED);
   }
   
   
   private void dismissInterruptNotice()
   {
      dismissNotice(ShellNotice.SHELL_INTERRUPT_REQUESTED);
   }


   private void dismissReplicaSshNotice()
   {
      dismissNotice(ShellNotice.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH);
   }


   /**
    * The truncation notice is left out on purpose; onShellReset and onCommandStarted dismiss it
    * separately.
    */
   private void resetNotices()
   {
      dismissFrozenNotice();
      dismissTerminatedNotice();
      dismissInterruptNotice();
      dismissReplicaSshNotice();
   }


   private String buildWelcomeText()
   {
      // Key combinations are formatted from the command ids each time this is built, so they match
      // the current bindings.
      return  "// ============================ INTELLISHELL ================================\n" +
              "// Commands and scripts will be run on your configured MongoDB Shell.\n" +
              "// All executed commands and scripts share one shell environment, including\n" +
              "// declared functions and variables, until the shell is restarted.\n" + 
              "// \n" + 
              "// On top, IntelliShell adds some powerful tools to the regular shell:\n" +
              "//   - " + CommandId.INTELLISHELL_RUN_SCRIPT.formatFirstKeyCombination() + " runs the entire script\n" +
              "//   - " + CommandId.INTELLISHELL_RUN_STATEMENT_AT_CURSOR.formatFirstKeyCombination() + " runs the statement at the current cursor position\n" +
              "//   - " + CommandId.INTELLISHELL_RUN_SELECTION.formatFirstKeyCombination() + " runs the current selection\n" +
              "//   - " + CommandId.INTELLISHELL_RUN_SELECTION_OR_SCRIPT.formatFirstKeyCombination() + " run the current selection, or the entire script\n" +
              "//     if nothing is selected\n" +
              "//   - " + CommandId.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR.formatFirstKeyCombination() + " runs the current selection, or the statement at the\n" +
              "//     current cursor position if nothing is selected\n" +
              "//   - ESC offers you to restart the shell should you want to cancel the\n" +
              "//     execution of the current command or script\n" +
              "//   - \"cls\" clears the raw shell output tab\n" +
              "//   - Run Shell Queries via " + AppInfo.getName() + " for full access to query results\n" +
              "// --------------------------------------------------------------------------\n";
   }


   /**
    * Appends a text describing how IntelliShell works
    */
   private void showWelcomeText()
   {
      final ShellOutputView outputView = this.getOutputView();
      // Returns without writing when no output view exists.
      if (outputView == null) return;

      final String welcomeText = buildWelcomeText();
      // Tags the following text with the "welcome" block, which WelcomeTextTyper checks at
      // partition 0.
      outputView.setBlock("welcome");
      outputView.appendText(welcomeText, false);
   }


   /**
    * Appends the text of an execution result to the output view.
    * 
    * @param result The result text to add
    */
   private void appendResultText(final ExecutionResult result)
   {
      final ShellOutputView outputView = this.getOutputView();
      if (outputView == null) return;

      outputView.setBlock("output");
      // A raw newline first separates the result from earlier output.
      outputView.appendRaw("\n");
      outputView.appendText(result.getText(), false);
   }


   private void restoreCursor()
   {
      outputView.getSourceViewer().getTextWidget().setCursor(textCursor);
   }


   private void setTabTitle(final String tabTitle)
   {
      final CTabItem tabItem = WidgetUtils.getCTabItem(this);
      // The item is null when the panel is not inside a tab; layout(true, true) lets the tab strip
      // fit the new title width.
      if (tabItem != null) {
         tabItem.setText(tabTitle);
         tabItem.getParent().layout(true, true);
      }
   }


   private void setTabTitleRunning()
   {
      setTabTitle("Raw shell output - Running");
   }


   private void setTabTitleIdle()
   {
      setTabTitle("Raw shell output");
   }   
   
   
   @Override
   public void onOutputClear()
   {
      clearOutputWithoutRedraw();
   }
   
   
   @Override
   public void onShellClosed()
   {
      resetNotices();
   }
   
   
   @Override
   public void onShellReset()
   {
      // Order matters: notices, including truncation, are cleared and the view is emptied before
      // the welcome text and shell descriptor are written fresh.
      setTabTitleIdle();

      resetNotices();
      dismissTruncatedNotice();
      clearOutputWithoutRedraw();

      // Reset before writing, so the next output append passes true again.
      welcomeShown = false; 
      showWelcomeText();
      appendResultText(shellHost.getShellDescriptor());
   }
   
   
   /**
    * Shows a notice that replica sets connected via SSH tunnel are not fully supported by the shell.
    */
   @Override
   public void onSshReplicaSet()
   {
      // Returns early for an IntelliShell host; otherwise the notice is shown with alwaysShow
      // true.
      if (shellHost != null && shellHost.isIntelliShell()) return;
      
      showNotice(ShellNotice.SHELL_CONNECTED_TO_REPLICA_SET_VIA_SSH, "Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell. Some of the replica set features like \"read preference\" and \"read preference tag sets\" are only available with direct connections.", true);
   }
   
   
   @Override
   public void onShellExited()
   {
      welcomeShown = false;
      // The terminated notice appears only for exits that happen while the shell is neither
      // starting nor interrupted.
      if (!(shellHost.isStarting() || shellHost.isInterrupted())) showTerminatedNotice();
   }
   
   
   @Override
   public void onCommandStarted()
   {
      // Both the general notices and the truncation notice are cleared so each command starts
      // without stale notices.
      resetNotices();
      dismissTruncatedNotice();
      shellHost.openRunningIndicator();
      setTabTitleRunning();
   }


   @Override
   public void onCommandFinished()
   {
      // The indicator and title are updated before the readiness check; when the shell is not
      // ready, the method returns before resetNotices, so notices raised during the command stay
      // visible.
      shellHost.updateRunningIndicator();
      setTabTitleIdle();
      welcomeShown = false;
      if (!shellHost.isShellReady()) return;

      resetNotices();
   }
   
   
   @Override
   public void onOutputReceived(final List output)
   {
      // Null output is ignored.
      if (output == null) return;

      // Any output shows the shell is responding, so an open frozen notice is dismissed.
      if (isFrozenNoticeShown()) dismissFrozenNotice();
      // The truncation notice is raised at most once while it is visible, even if later appends
      // truncate again.
      if (appendOutputLines(output) && !isTruncatedNoticeShown()) showTruncatedNotice();
   }
   
   
   @Override
   public ShellOutputView getOutputView() { return outputView; }
}
