/*
 * Reveal-button handler: it resolves the selected task's action through OptionsPage and runs it.
 * Tasks without an action are skipped, and any exception is logged as a warning instead of being
 * propagated.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.OptionsPage;

class OpenFileListener extends SelectionAdapter {

	final OperationsPane owner;

	OpenFileListener(OperationsPane owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.getSelected().ifPresent(task -> {
			if (task.getAction() != null) {
				try {
					OptionsPage.resolveAction(task.getAction()).run();
				} catch (Exception e2) {
					Logger.warn(e2);
				}
			}
		});
	}

}
