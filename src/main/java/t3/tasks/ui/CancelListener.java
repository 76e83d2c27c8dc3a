package t3.tasks.ui;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.tasks.SavedTask;
import t3.utils.widgets.tabs.TabItemHolder;

/**
 * Builds the {@link SaveTaskForm} of a tool tab from the task it edits and the tab's handlers.
 */
public class CancelListener {

    UUID taskId;
    String taskName;
    UUID originTaskId;
    ImportType taskType;
    Supplier<List> validator;
    Shell shell;
    BiFunction<String, Boolean, SavedTask> saveHandler;
    Consumer<SavedTask> onSaved;
    Runnable runHandler;
    Supplier<Boolean> unsavedChanges;
    TabItemHolder tabItem;
    Predicate<Boolean> closeHandler;
    Runnable addConnectionHandler;

    public CancelListener taskId(UUID taskId) {
        this.taskId = taskId;
        return this;
    }

    public CancelListener taskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    public CancelListener originTaskId(UUID originTaskId) {
        this.originTaskId = originTaskId;
        return this;
    }

    public CancelListener taskType(ImportType taskType) {
        this.taskType = taskType;
        return this;
    }

    /** Gives the reasons, if any, why the tab cannot be saved as it is. */
    public CancelListener validator(Supplier<List> validator) {
        this.validator = validator;
        return this;
    }

    public CancelListener shell(Shell shell) {
        this.shell = shell;
        return this;
    }

    /** Makes the task to store from its name and whether it overwrites a stored one. */
    public CancelListener saveHandler(BiFunction<String, Boolean, SavedTask> saveHandler) {
        this.saveHandler = saveHandler;
        return this;
    }

    public CancelListener onSaved(Consumer<SavedTask> onSaved) {
        this.onSaved = onSaved;
        return this;
    }

    public CancelListener runHandler(Runnable runHandler) {
        this.runHandler = runHandler;
        return this;
    }

    public CancelListener unsavedChanges(Supplier<Boolean> unsavedChanges) {
        this.unsavedChanges = unsavedChanges;
        return this;
    }

    public CancelListener tabItem(TabItemHolder tabItem) {
        this.tabItem = tabItem;
        return this;
    }

    public CancelListener closeHandler(Predicate<Boolean> closeHandler) {
        this.closeHandler = closeHandler;
        return this;
    }

    public CancelListener addConnectionHandler(Runnable addConnectionHandler) {
        this.addConnectionHandler = addConnectionHandler;
        return this;
    }

    public SaveTaskForm build() {
        return new SaveTaskForm(this);
    }
}
