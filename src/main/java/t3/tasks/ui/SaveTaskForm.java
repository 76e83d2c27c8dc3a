package t3.tasks.ui;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.tasks.SavedTask;
import t3.tasks.TaskEntry;
import t3.tasks.TaskStore;
import t3.utils.widgets.tabs.TabItemHolder;

/**
 * The task side of a tool tab: it saves the tab's work as a task in the {@link TaskStore},
 * runs it, and tells whether the tab has changes that are not saved. Built by
 * {@link CancelListener}.
 */
public class SaveTaskForm {

    private UUID taskId;
    private String taskName;
    private final UUID originTaskId;
    private final ImportType taskType;
    private final Supplier<List> validator;
    private final Shell shell;
    private final BiFunction<String, Boolean, SavedTask> saveHandler;
    private final Consumer<SavedTask> onSaved;
    private final Runnable runHandler;
    private final Supplier<Boolean> unsavedChanges;
    private final TabItemHolder tabItem;
    private final Predicate<Boolean> closeHandler;
    private final Runnable addConnectionHandler;

    SaveTaskForm(CancelListener b) {
        taskId = b.taskId;
        taskName = b.taskName;
        originTaskId = b.originTaskId;
        taskType = b.taskType;
        validator = b.validator;
        shell = b.shell;
        saveHandler = b.saveHandler;
        onSaved = b.onSaved;
        runHandler = b.runHandler;
        unsavedChanges = b.unsavedChanges;
        tabItem = b.tabItem;
        closeHandler = b.closeHandler;
        addConnectionHandler = b.addConnectionHandler;
    }

    public UUID getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public ImportType getTaskType() {
        return taskType;
    }

    public Shell getShell() {
        return shell;
    }

    public TabItemHolder getTabItem() {
        return tabItem;
    }

    public boolean hasUnsavedChanges() {
        return unsavedChanges != null && Boolean.TRUE.equals(unsavedChanges.get());
    }

    /** Adds a connection to the tab, from the one selected in the connection tree. */
    public void connect() {
        if (addConnectionHandler != null) {
            addConnectionHandler.run();
        }
    }

    public void run() {
        if (runHandler != null) {
            runHandler.run();
        }
    }

    public boolean canClose(boolean force) {
        return closeHandler == null || closeHandler.test(force);
    }

    /**
     * Saves the tab as a task, asking for a name the first time. False when the tab's state is not
     * valid or the user cancels.
     */
    public boolean save() {
        List errors = validator == null ? List.of() : validator.get();
        if (errors != null && !errors.isEmpty()) {
            StringBuilder text = new StringBuilder();
            errors.forEach(e -> text.append(e).append('\n'));
            MessageDialog.openError(shell, "Task not saved", text.toString().trim());
            return false;
        }
        String name = taskName;
        if (name == null) {
            InputDialog dialog = new InputDialog(shell, "Save Task", "Task name:", taskType.getDescription(),
                    value -> value == null || value.isBlank() ? "Enter a name for the task." : null);
            if (dialog.open() != Window.OK) {
                return false;
            }
            name = dialog.getValue().trim();
        }
        TaskEntry existing = taskId == null ? null : TaskStore.getInstance().find(taskId, null);
        SavedTask saved = saveHandler.apply(name, existing != null);
        saved.setType(taskType);
        saved.setOriginId(originTaskId);
        TaskStore.getInstance().replace(existing, saved);
        taskId = saved.getId();
        taskName = saved.getName();
        if (onSaved != null) {
            onSaved.accept(saved);
        }
        return true;
    }

    /** Saves the tab as a new task under a name that the user gives; the task it was saved as before stays. */
    public boolean saveAs() {
        UUID id = taskId;
        String name = taskName;
        taskId = null;
        taskName = null;
        if (save()) {
            return true;
        }
        taskId = id;
        taskName = name;
        return false;
    }
}
