/*
 * Timer task that, when fired, passes the closing of its notice window to
 * WidgetUtils.runOnDisplay.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.TimerTask;

import t3.utils.widgets.WidgetUtils;

class DelayedCloseTask extends TimerTask {
	final NoticeWindow notice;

	DelayedCloseTask(NoticeWindow notice) {
		this.notice = notice;
	}

	@Override
	public void run() {
		WidgetUtils.runOnDisplay(() -> notice.close());
	}
}
