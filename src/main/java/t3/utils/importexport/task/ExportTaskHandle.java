package t3.utils.importexport.task;

import app.utils.docsview.BackgroundTask;
import app.utils.docsview.DocsViewEvent;

/**
 * A submitted transfer task together with the event that its listener reports under, so that a
 * caller can follow or cancel it.
 */
public class ExportTaskHandle implements BackgroundTask {

    private final ExportTask task;

    private final DocsViewEvent event;

    public ExportTaskHandle(ExportTask task, DocsViewEvent event) {
        this.task = task;
        this.event = event;
    }

    public ExportTask getTask() {
        return task;
    }

    public DocsViewEvent getEvent() {
        return event;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public boolean isFinished() {
        return task.isFinished();
    }

    @Override
    public boolean isDone() {
        return task.isDone();
    }

    @Override
    public void cancel() {
        task.cancel();
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public long getProgress() {
        return task.getProgress();
    }

    @Override
    public long getTotal() {
        return task.getTotal();
    }
}
