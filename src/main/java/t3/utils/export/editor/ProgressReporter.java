/*
 * Relays an export task's completion, stop or failure to the owning panel. Each callback moves to
 * the UI thread through runInUi, sets the status label, and hides and stops the spinner. On
 * completion the status text comes from the panel formatting the documents gathered in the
 * collector. A stop clears the status text, and a failure shows the exception message.
 */
package t3.utils.export.editor;

import static t3.utils.swt.SwtUtils.isDisposed;
import static t3.utils.swt.SwtUtils.runInUi;

import t3.utils.common.task.core.ExportListener;
import t3.utils.common.task.core.ExportTask;
import t3.utils.data.importexport.sink.DocumentCollector;

class ProgressReporter implements ExportListener {

	final DocumentCollector result;
	final AbstractExportPanel panel;

	ProgressReporter(AbstractExportPanel panel, DocumentCollector result) {
		this.panel = panel;
		this.result = result;
	}

	@Override
	public void onComplete(ExportTask task) {
		runInUi(() -> {
			// The panel may close before the task ends, so the update is skipped once the label is
			// disposed; the same check guards stop and failure.
			if (isDisposed(panel.statusLabel)) return;
			panel.statusLabel.setText(panel.formatStatus(result.getDocuments()));
			panel.spinner.setVisible(false);
			panel.spinner.stop();
		});
	}

	@Override
	public void onStop(ExportTask task) {
		runInUi(() -> {
			if (isDisposed(panel.statusLabel)) return;
			panel.statusLabel.setText("");
			panel.spinner.setVisible(false);
			panel.spinner.stop();
		});
	}

	@Override
	public void onFailure(ExportTask task, Throwable e) {
		runInUi(() -> {
			if (isDisposed(panel.statusLabel)) return;
			panel.statusLabel.setText(e.getMessage());
			panel.spinner.setVisible(false);
			panel.spinner.stop();
		});
	}
}
