package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a dialog parented to the host's shell.
 */
class ShowShellDialogListener extends SelectionAdapter {

	final MainMenuBuilder parent;

	ShowShellDialogListener(MainMenuBuilder mainMenuBuilder) {
		parent = mainMenuBuilder;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		parent.appWindow.openDialog(parent.host.getShell());
	}
};
