package eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.preferences.PreferencesDialogs;

/**
 * macOS application-menu Preferences action: brings the main shell to the front and then opens
 * the preferences dialog on it.
 */
class ActivateShellAction extends Action {
  final MainMenuBuilder appWindowRef;

	ActivateShellAction( final MainMenuBuilder appWindowRef) {
		this.appWindowRef = appWindowRef;
	}

	@Override
	public void run() {
		
		final Shell shell = appWindowRef.appWindow.getShell();
		
		// Activated first so the dialog opens over a window that is in front.
		shell.setActive();                
		PreferencesDialogs.open(shell, null);
	}
}
