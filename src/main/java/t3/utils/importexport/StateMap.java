package t3.utils.importexport;

import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsListenerBase;
import app.utils.docsview.DocsViewEvent;
import t3.utils.data.importexport.task.ExportListener;
import t3.utils.importexport.task.ExportTask;
import t3.utils.tasks.ProgressTask;
import t3.utils.widgets.WidgetUtils;

/**
 * Reports the course of one transfer task to the view or progress task that started it: its
 * progress while it is still that listener's current event, and its log, warnings and outcome.
 */
class StateMap implements ExportListener {

    private final ImportExportService service;
    private final DocsListenerBase listener;
    private final DocsViewEvent taskChain;
    private final OperationType type;
    private final boolean updateTaskChain;
    private final String prefix;

    StateMap(ImportExportService service, DocsListenerBase listener, DocsViewEvent taskChain,
            OperationType type, boolean updateTaskChain, String prefix) {
        this.service = service;
        this.listener = listener;
        this.taskChain = taskChain;
        this.type = type;
        this.updateTaskChain = updateTaskChain;
        this.prefix = prefix;
    }

    @Override
    public void start(ExportTask task) {
        Logger.info("{}{} started: {}", prefix, type.description, task.getSource().getDisplayString());
    }

    @Override
    public void finish(ExportTask task) {
        Logger.info("{}{} finished: {} documents", prefix, type.description, service.formatCount(task.getProgress()));
        if (listener instanceof ProgressTask progressTask) {
            progressTask.update(task.getProgress(), task.getTotal());
        }
        if (listener instanceof t3.utils.docsview.DocsListenerBase view) {
            view.onInfo(prefix + type.description, updateTaskChain ? service.formatCount(task.getProgress()) + " documents" : "");
        }
        // An import started from a documents view (a paste) went into its collection: the view shows it at once.
        if (type == OperationType.IMPORT && listener instanceof t3.utils.docsview.DocsView view) {
            WidgetUtils.runOnUiThread(view::refresh);
        }
    }

    @Override
    public void warn(ExportTask task, String warning) {
        Logger.warn("{}{}", prefix, warning);
        if (listener instanceof ProgressTask progressTask) {
            progressTask.log(prefix + warning);
        }
    }

    @Override
    public void fail(ExportTask task, Throwable e) {
        Logger.error(e, "{}{} failed", prefix, type.description);
        if (listener instanceof t3.utils.docsview.DocsListenerBase view) {
            view.onError(prefix + type.description, e);
        }
    }

    @Override
    public void log(String line) {
        Logger.info("{}{}", prefix, line);
    }

    @Override
    public void progress(long done, long total) {
        if (updateTaskChain && listener.isCurrent(taskChain)) {
            listener.showProgress(done, total);
        }
    }
}
