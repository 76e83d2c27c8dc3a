package t3.eldanex.gui.editing.documents.dialogs;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.tasks.TaskManager;

/**
 * Holder of what the document editing dialogs of the main window need: the application's task
 * manager and the supplier of the shell they open on.
 */
public class DialogManager {

    private final TaskManager taskManager;
    private final Supplier<Shell> shellSupplier;

    public DialogManager(TaskManager taskManager, Supplier<Shell> shellSupplier) {
        this.taskManager = taskManager;
        this.shellSupplier = shellSupplier;
    }
}
