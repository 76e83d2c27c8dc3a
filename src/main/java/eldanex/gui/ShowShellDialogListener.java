/*
 * Holds only the MainMenuBuilder and reads parent.host's shell at click time, so the dialog's
 * parent is whatever shell the host has then.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the About dialog parented to the host's shell.
 */
class ShowShellDialogListener extends SelectionAdapter {

	final MainMenuBuilder parent;

	ShowShellDialogListener(MainMenuBuilder mainMenuBuilder) {
		parent = mainMenuBuilder;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		parent.appWindow.showAboutDialog(parent.host.getShell());
	}
};
