package t3.utils.common.task.core;

/**
 * Told how an {@link ExportTask} ended: completed, stopped by the user, or failed.
 */
public interface ExportListener {

    void onComplete(ExportTask task);

    void onStop(ExportTask task);

    void onFailure(ExportTask task, Throwable e);
}
