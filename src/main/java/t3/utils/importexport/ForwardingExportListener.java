/*
 * Abstract base for listeners that decorate another listener. Each callback is forwarded
 * unchanged, so a subclass overrides only the events it alters and calls super to keep the
 * delegate informed.
 */
package t3.utils.importexport;

import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.task.ExportTask;

/**
 * Passes every callback on to the wrapped listener.
 */
abstract class ForwardingExportListener implements ExportListener {
	private final ExportListener delegate;

	public ForwardingExportListener(ExportListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void start(ExportTask t) {
		delegate.start(t);
	}

	@Override
	public void finish(ExportTask t) {
		delegate.finish(t);
	}

	@Override
	public void warn(ExportTask t, String w) {
		delegate.warn(t, w);
	}

	@Override
	public void fail(ExportTask t, Throwable e) {
		delegate.fail(t, e);
	}

	@Override
	public void log(String l) {
		delegate.log(l);
	}

	@Override
	public void progress(long n, long t) {
		delegate.progress(n, t);
	}

}
