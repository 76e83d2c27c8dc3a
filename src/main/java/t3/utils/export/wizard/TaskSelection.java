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

    public ImportType getTaskType() {
        return taskType;
    }
}
