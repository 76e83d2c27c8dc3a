package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.WidgetUtils;

/**
 * Hides and disposes the shell shortly after the focus is lost.
 * 
 */
class ShellCloseOnFocusLost extends FocusAdapter {
	final Shell shell;
	final Shell parentShell;

	ShellCloseOnFocusLost(Shell shell, Shell parentShell) {
		super();
		this.shell = shell;
		this.parentShell = parentShell;
	}

	@Override
	public void focusLost(FocusEvent e) {
		// A shell that is already disposed has nothing left to close.
		if (shell.isDisposed()) {
			return;
		}

		Display display = parentShell.getDisplay();
		final Shell s = shell;
		// close the shell after a short delay
		display.timerExec(100, () -> {
			if (WidgetUtils.isNullOrDisposed(s)) {
				return;
			}
			s.setVisible(false);
			s.dispose();
		});
	}
}
