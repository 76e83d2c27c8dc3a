package t3.common.dialog;

import java.util.TimerTask;

import t3.utils.widgets.WidgetUtils;

/**
 * Timer task driving the countdown shown on the dialog's button.
 */
class CountdownTask extends TimerTask {
	
	final CountdownDialog owner;
	CountdownTask(CountdownDialog owner) {
		super();
		this.owner = owner;
	}

	// Updates the countdown each tick; at zero it re-enables the button and stops.
	@Override public void run() {
		// Widget updates are passed to the UI thread, since timer tasks run on the timer thread.
		if(CountdownDialog.remainingSeconds.get() > 0) WidgetUtils.asyncExec(owner.countdownButton, (Runnable)() -> owner.updateCountdown(CountdownDialog.remainingSeconds.get()));
		else {
			WidgetUtils.asyncExec(owner.countdownButton, (Runnable)() -> {
				owner.updateCountdown(0);
				owner.countdownButton.setEnabled(true);
			});
			// Cancels only this task, so no further ticks run after the button is enabled.
			cancel();
		}
	}
}
