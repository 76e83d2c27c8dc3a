/*
 * Timer task that, when fired, queues closing its notice window onto the default display's UI
 * thread, because a timer thread may not touch SWT widgets.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class AsyncCloseTask extends TimerTask {
	final NoticeWindow notice;

	AsyncCloseTask(NoticeWindow notice) {
		this.notice = notice;
	}

	@Override
	public void run() {
		Display.getDefault().asyncExec(() -> notice.close());
	}
}
