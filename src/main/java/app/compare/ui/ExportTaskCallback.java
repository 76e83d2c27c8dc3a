/*
 * Forwards export progress, completion, cancellation and errors to a ProgressTask, and posts each
 * callback to the UI thread to run asynchronously. Each posted block first checks that the task is
 * still current for the stored DocsViewEvent, so callbacks from an older export are dropped.
 */
package app.compare.ui;

import t3.utils.ui.UiThread;

import t3.app.core.export.ExportListener;
import t3.app.core.export.ExportProgress;
import app.utils.docsview.DocsViewEvent;
import t3.utils.tasks.ProgressTask;

class ExportTaskCallback implements ExportListener {
	final ProgressTask exportListener;
	final DocsViewEvent pairId;
	final ExportProgress progress;
	final CompareEditor view;

	ExportTaskCallback( CompareEditor view,  ProgressTask exportListener, DocsViewEvent pairId, ExportProgress progress ) {

		this.view = view;
		this.exportListener = exportListener;
		this.pairId = pairId;
		this.progress = progress;
	}

	@Override
	public void onComplete() {

		UiThread.runAsync( () -> {
			if( !exportListener.isCurrent(pairId) ) {
				return;
			}

			exportListener.complete( "", "All document pairs exported" );
		} );
	}

	@Override
	public void onCancel() {

		UiThread.runAsync( () -> {
			if( !exportListener.isCurrent(pairId) ) {
				return;
			}
			// Cancellation is reported as a failure carrying a plain exception.
			exportListener.fail( "",  new Exception("Cancelled") );
		} );
	}

	@Override
	public void onError( Throwable throwable ) {

		UiThread.runAsync( () -> {
			if( !exportListener.isCurrent(pairId) ) {
				return;
			}
			exportListener.fail( "", throwable );
		} );
	}

	@Override
	public void update() {

		UiThread.runAsync( () -> {
			if( !exportListener.isCurrent(pairId) ) {
				return;
			}
			// Done and total are read from the shared ExportProgress when the queued block runs,
			// not when update was called.
			exportListener.update( progress.getDone(), progress.getTotal() );
		} );
	}
}
