/*
 * Timer task that, when it fires on the timer's thread, hands the view's refresh to the UI thread.
 */
package t3.eldanex.gui.reschema;

import java.util.TimerTask;

import t3.utils.ui.UiThread;

class DelayedRefreshTask extends TimerTask {
	final SchemaTreeView owner;

	DelayedRefreshTask(final SchemaTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// SWT widgets may only be touched on the UI thread.
		UiThread.runAsync(() -> owner.refresh());
	}
}
