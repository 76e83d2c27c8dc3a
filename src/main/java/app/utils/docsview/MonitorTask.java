/*
 * Completion step for a monitored operation: if the widget still exists and the key is still
 * current for it, it shows any failure message, shows the first message when detail is wanted,
 * passes the result to onQueryResult, ends the operation and then runs the optional callback.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.DocumentResult;
import t3.utils.json.tasks.AbstractTask;

class MonitorTask extends AbstractTask {
	
	private final ViewContext store;
	private final DocsView widget;
	private final DocsViewEvent key;
	private final String[] messages;
	private final boolean showDetail;
	private final DocumentResult progress;
	private final Runnable callback;

	MonitorTask(ViewContext store, DocsView widget, DocsViewEvent key, String[] messages, boolean showDetail, DocumentResult progress, Runnable callback) {
		this.store = store;
		this.widget = widget;
		this.key = key;
		this.messages = messages;
		this.showDetail = showDetail;
		this.progress = progress;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (widget.isDisposed()) {
			return;
		}
		if (!widget.isCurrent(key)) {
			return;
		}
		
		if (hasFailed()) {
			widget.showStatus("Task Monitor", getMessage());
		}
		if (messages[0] != null && showDetail) {
			widget.onOperationInfo("Task Monitor", messages[0]);
		}
		
		widget.onQueryResult(progress, true);
		widget.finishOperation();
		
		if (callback != null) {
			callback.run();
		}
	}
}
