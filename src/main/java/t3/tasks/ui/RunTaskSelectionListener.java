/*
 * On selection, logs a run-task telemetry entry with the toolbar task's entry type and this
 * listener's task name, then starts that task; the log is written before run is called.
 */
package t3.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.Telemetry;

class RunTaskSelectionListener extends SelectionAdapter {
    final String taskName;
    final TaskToolbar toolbar;

    RunTaskSelectionListener(TaskToolbar taskToolbar, String taskName) {
        this.toolbar = taskToolbar;
        this.taskName = taskName;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Telemetry.INSTANCE.logRunTaskUnits(toolbar.task.getTaskEntry().getType(), taskName, true);
        toolbar.task.run();
    }
}
