/*
 * Runs a manual update check on a background thread when the toggle is selected. The toggle stays
 * disabled until the check returns.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.BackgroundTask;
import app.utils.gui.ToggleButton;
import app.utils.online.updates.UpdateManager;

class CheckForUpdatesListener extends SelectionAdapter {

	final MainMenuBuilder parent;

	final ToggleButton item;

	CheckForUpdatesListener(MainMenuBuilder aParent, ToggleButton aToggleButton) {
		parent = aParent;
		item = aToggleButton;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		item.setEnabled(false);

		new BackgroundTask(
				() -> {
					UpdateManager.getInstance().performManualUpdateCheck();

					// Widgets must be touched on the UI thread, so re-enabling is posted to the
					// display, and the item may be disposed by then.
					Display.getDefault().asyncExec(() -> {
								if (!item.isDisposed()) item.setEnabled(true);
							}
					);
				}, "performManualUpdateCheck"
		).start();
	}
};
