package t3.utils.common.task.core;

import org.pmw.tinylog.Logger;

/**
 * Export work that runs once and tells its {@link ExportListener} whether it completed, was
 * stopped or failed.
 */
public abstract class ExportTask implements Runnable {

    private final ExportListener listener;
    private volatile boolean stopped;

    protected ExportTask(ExportListener listener) {
        this.listener = listener;
    }

    /** Writes the data; it should return early once {@link #isStopped()} is true. */
    protected abstract void export() throws Exception;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        try {
            export();
            if (stopped) {
                listener.onStop(this);
            } else {
                listener.onComplete(this);
            }
        } catch (Throwable t) {
            Logger.warn(t, "Export failed");
            listener.onFailure(this, t);
        }
    }
}
