package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether the unsaved changes of a loaded query are saved into it before they are dropped.
 */
public final class UnsavedChangesDialog {

    private UnsavedChangesDialog() {
    }

    /**
     * Shows the question for the named item of the given kind; saving answers SAVE_AS_QUERY, and
     * closing the dialog without a choice cancels.
     */
    public static SaveChoice open(Shell shell, String name, String typeLabel) {
        String message = "The " + typeLabel + " '" + name + "' contains unsaved changes. Would you like to save them?";
        int choice = Dialogs.ask(shell, "Unsaved changes", message, MessageDialog.QUESTION,
                new String[] {"Save", "Don't Save", IDialogConstants.CANCEL_LABEL}, 0);
        switch (choice) {
            case 0:
                return SaveChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChoice.DO_NOT_SAVE;
            default:
                return SaveChoice.CANCEL;
        }
    }
}
