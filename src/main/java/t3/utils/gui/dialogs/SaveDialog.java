package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether unsaved content is saved before it is closed.
 */
public final class SaveDialog {

    private SaveDialog() {
    }

    /** For content that has no file yet: saves it as a query of the given kind, or not. */
    public static SaveChoice promptForQuery(Shell shell, String kind) {
        return prompt(shell, "The current " + kind + " contains unsaved changes. Would you like to save it?",
                "Save as Query", SaveChoice.SAVE_AS_QUERY);
    }

    /** For content of a file: saves the file, or not. */
    public static SaveChoice promptForFile(Shell shell, String fileName) {
        String name = fileName == null || fileName.isBlank() ? "The current file" : "File '" + fileName + "'";
        return prompt(shell, name + " contains unsaved changes. Would you like to save it?", "Save", SaveChoice.SAVE);
    }

    private static SaveChoice prompt(Shell shell, String message, String saveLabel, SaveChoice save) {
        int choice = Dialogs.ask(shell, "Unsaved changes", message, MessageDialog.QUESTION,
                new String[] {saveLabel, "Don't Save", IDialogConstants.CANCEL_LABEL}, 0);
        switch (choice) {
            case 0:
                return save;
            case 1:
                return SaveChoice.DO_NOT_SAVE;
            default:
                return SaveChoice.CANCEL;
        }
    }
}
