package t3.eldanex.gui.functions;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.Dialogs;

/**
 * The prompts of the stored function actions of the connection tree: the new name of a renamed
 * function, the confirmation before functions are removed, progress and errors.
 */
public final class FunctionDialogs {

    private FunctionDialogs() {
    }

    /** Asks for the new name of a function; null when cancelled or the name is unchanged. */
    public static String promptNewName(Shell shell, String oldName) {
        InputDialog dialog = new InputDialog(shell, "Rename Function", "New name of the function \"" + oldName + "\":",
                oldName, value -> StringUtils.isBlank(value) ? "The name cannot be empty." : null);
        if (dialog.open() != Window.OK) {
            return null;
        }
        String newName = dialog.getValue().trim();
        return newName.equals(oldName) ? null : newName;
    }

    /** The question asked before the named functions are removed. */
    public static String buildRemoveMessage(List<String> names) {
        if (names.size() == 1) {
            return "Remove function \"" + names.get(0) + "\"?";
        }
        return "Remove " + names.size() + " functions?\n\n" + String.join("\n", names);
    }

    public static boolean confirmRemove(Shell shell, String message) {
        return Dialogs.confirm(shell, "Remove Functions", message);
    }

    /**
     * A progress dialog for a function operation, opened on the shell; the operation's monitor
     * reports to it and closes it when done.
     */
    public static IProgressMonitor createProgressMonitor(Shell shell, String title) {
        if (null == shell || shell.isDisposed()) {
            return new NullProgressMonitor();
        }
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        dialog.open();
        dialog.getShell().setText(title);
        IProgressMonitor monitor = dialog.getProgressMonitor();
        return new org.eclipse.core.runtime.ProgressMonitorWrapper(monitor) {
            @Override
            public void done() {
                super.done();
                shell.getDisplay().asyncExec(dialog::close);
            }
        };
    }

    public static void showError(Shell shell, Throwable error) {
        Dialogs.showError(shell, "Stored Functions", error.getMessage(), error);
    }
}
