/*
 * Shows an error dialog with the given title, message and error on the shell when run, and does
 * nothing if the shell has been disposed by then.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.Dialogs;

public class ErrorDialogRunnable implements Runnable {
	
	private final Shell shell;
	private final String title;
	private final String message;
	private final Throwable error;
	
	public ErrorDialogRunnable(Shell shell, String title, String message, Throwable error) {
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
		Dialogs.showError(shell, title, message, error);
	}
}
