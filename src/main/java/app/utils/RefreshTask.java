/*
 * Timer task that refreshes the owner's viewer on each run whenever the owner's autoRefresh value
 * reads true.
 */
package app.utils;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final RefreshOwner owner;
	RefreshTask(RefreshOwner owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		if ((Boolean)this.owner.autoRefresh.get()) {
			this.owner.viewer.refresh();
		}
	}

}
