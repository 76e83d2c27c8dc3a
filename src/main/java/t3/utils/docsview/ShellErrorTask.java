package t3.utils.docsview;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.Dialogs;

/**
 * Shows an error with its details on the UI thread, unless the shell is gone by then.
 */
class ShellErrorTask implements Runnable {
  final Shell shell;
  final String title;
  final String message;
  final Throwable error;

  ShellErrorTask(Shell shell, String title, String message, Throwable error) {
    this.shell = shell;
    this.title = title;
    this.message = message;
    this.error = error;
  }

  @Override
  public void run() {
    if (shell.isDisposed()) {
      return;
    }
    Dialogs.showErrorWithDetails(shell, title, message, error);
  }
}
