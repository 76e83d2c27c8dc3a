/*
 * Timer task that asks its sender to send queued events on every scheduled run.
 */
package t3.utils.telemetry;

import java.util.TimerTask;

class TelemetrySendTask extends TimerTask {
	final TelemetrySender sender;

	TelemetrySendTask(TelemetrySender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		sender.send();
	}
}
