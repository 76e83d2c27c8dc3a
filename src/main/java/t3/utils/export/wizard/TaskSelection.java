package t3.utils.export.wizard;

import t3.utils.export.importer.ImportType;

/**
 * The task chosen in the import wizard: which kind of import to open.
 */
public class TaskSelection {
    private final ImportType taskType;

    public TaskSelection(ImportType taskType) {
        this.taskType = taskType;
    }

    /** The task that the chosen import kind opens. */
    public t3.tasks.ui.ImportType getTaskType() {
        return taskType.getTaskType();
    }
}
