package t3.utils.data.importexport.task;

import t3.utils.importexport.task.ExportTask;

/**
 * Told of an export task's course: its start, warnings, log lines and progress, and whether it
 * finished or failed.
 */
public interface ExportListener {

    void start(ExportTask task);

    void finish(ExportTask task);

    void warn(ExportTask task, String warning);

    void fail(ExportTask task, Throwable e);

    void log(String line);

    /**
     * @param done  the documents handled so far
     * @param total the documents to handle, where known
     */
    void progress(long done, long total);
}
