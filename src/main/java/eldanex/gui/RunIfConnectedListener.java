/*
 * Runs the given action after a selection only when parent.appWindow.openQueryProfiler returns
 * non-null; on null the action is skipped.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunIfConnectedListener extends SelectionAdapter {

	final Runnable action;
	final MainMenuBuilder parent;

	RunIfConnectedListener(MainMenuBuilder aParent, Runnable aRunnable) {
		parent = aParent;
		action = aRunnable;
	}

	@Override
	public void widgetSelected(SelectionEvent selectionEvent) {

		var connection = parent.appWindow.openQueryProfiler();

		if (null != connection) {

			action.run();
		}
	}
};
