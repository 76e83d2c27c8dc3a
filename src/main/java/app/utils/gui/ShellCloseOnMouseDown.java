package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.WidgetUtils;

/**
 * Hides and disposes the shell shortly after a mouse button is pressed.
 * 
 */
class ShellCloseOnMouseDown extends MouseAdapter {
	final Shell shell;
	final Shell parentShell;

	ShellCloseOnMouseDown(Shell shell, Shell parentShell) {
		super();
		this.shell = shell;
		this.parentShell = parentShell;
	}

	@Override
	public void mouseDown(MouseEvent e) {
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
