package t3.tasks.ui;

import org.eclipse.jface.dialogs.MessageDialog;

import app.utils.ActionInfo;

/**
 * Offers to save a task tab's changes before an action of the application goes ahead.
 */
public final class UnsavedTaskHandler {

    private UnsavedTaskHandler() {
    }

    /** Returns false only when the user chose to save and the save did not happen. */
    public static boolean handle(TaskFormProvider tab, ActionInfo action, SaveTaskForm form) {
        if (!form.hasUnsavedChanges()) {
            return true;
        }
        String name = form.getTaskName() != null ? "'" + form.getTaskName() + "'" : "this task";
        if (MessageDialog.openQuestion(form.getShell(), "Unsaved Task",
                "There are unsaved changes in " + name + ". Save them before " + action.getName() + "?")) {
            return form.save();
        }
        return true;
    }
}
