package t3.tasks.ui;

import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;

/**
 * A tab whose work can be saved and run as a task through its {@link SaveTaskForm}.
 */
public interface TaskFormProvider {

    SaveTaskForm getTaskForm();

    /** The stored task that the tab edits, or null while it is not saved. */
    default TaskEntry getTaskEntry() {
        SaveTaskForm form = getTaskForm();
        return form == null || form.getTaskId() == null ? null : TaskStore.getInstance().find(form.getTaskId(), null);
    }

    default void run() {
        getTaskForm().run();
    }
}
