package t3.utils.importexport.task;

import org.pmw.tinylog.Logger;

import app.utils.docsview.BackgroundTask;
import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.source.CollectionSource;

/**
 * Moves every document of a source into a sink in the background: an export, an import or a copy
 * between collections, reporting its course to its listener.
 */
public class ExportTask implements BackgroundTask {

    private final CollectionSource source;

    private final Sink sink;

    private ExportListener listener = new LoggingListener();

    private volatile boolean finished;

    private volatile boolean cancelled;

    private volatile long progress;

    private volatile long total;

    public ExportTask(CollectionSource source, Sink sink) {
        this.source = source;
        this.sink = sink;
    }

    /** Replaces the listener, which by default only logs the task's course. */
    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public CollectionSource getSource() {
        return source;
    }

    @Override
    public void run() {
        listener.start(this);
        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void setTotal(int count) {
                total = count;
            }

            @Override
            public void advance(int steps) {
                progress += steps;
            }
        };
        try {
            source.open();
            try {
                total = source.count();
                sink.open();
                try {
                    var records = source.records();
                    long written = 0;
                    while (!cancelled && records.hasNext()) {
                        Collection2 document = records.next();
                        sink.write(document, null);
                        progress = ++written;
                    }
                    // A sink may take this as the end of the run (a masking writer flushes its batch here).
                    sink.attachProgress(callback);
                } finally {
                    sink.close();
                }
            } finally {
                source.close();
            }
            if (!cancelled) {
                listener.log(progress + " documents from " + source.getDisplayString());
            }
            listener.finish(this);
        } catch (Exception e) {
            if (!cancelled) {
                Logger.warn(e, "Transfer from {} failed", source.getDisplayString());
                listener.fail(this, e);
            }
        } finally {
            // A cancel interrupts the thread, so the driver may throw in a write or in the listener's finish.
            if (cancelled) {
                listener.warn(this, "Cancelled after " + progress + " documents");
            }
            finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void stop() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getTotal() {
        return total;
    }

    /** Writes the course of a task that no one listens to into the log. */
    private static final class LoggingListener implements ExportListener {

        @Override
        public void start(ExportTask task) {
            Logger.info("Transfer from {} started", task.getSource().getDisplayString());
        }

        @Override
        public void finish(ExportTask task) {
            Logger.info("Transfer from {} finished: {} documents", task.getSource().getDisplayString(), task.getProgress());
        }

        @Override
        public void warn(ExportTask task, String warning) {
            Logger.warn(warning);
        }

        @Override
        public void fail(ExportTask task, Throwable e) {
            Logger.error(e, "Transfer from {} failed", task.getSource().getDisplayString());
        }

        @Override
        public void log(String line) {
            Logger.info(line);
        }

        @Override
        public void progress(long done, long total) {
            Logger.debug("{} of {} documents", done, total);
        }
    }
}
