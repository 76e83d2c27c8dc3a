package eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

// Runs the given action once when the shell is closed, then removes itself.
class ShellCloseRunner extends ShellAdapter {
	final Runnable onClose;
  final TabOpener appWindow;

	ShellCloseRunner( final TabOpener appWindow, final Runnable onClose) {
		this.appWindow = appWindow;              
		this.onClose = onClose;
	}

	@Override
	public void shellClosed( final ShellEvent se) {
		// Removed before the check so the action runs at most once, even when the close was
		// cancelled.
		appWindow.shell.removeShellListener( this);                    
		// doit false means another listener vetoed the close, so the action is skipped.
		if( se.doit) {
			onClose.run();
		}
	}
}
