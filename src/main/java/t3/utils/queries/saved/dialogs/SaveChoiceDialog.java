package t3.utils.queries.saved.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.SaveChoice;

/**
 * Asks whether a query loaded from a saved query is saved over it or as a new saved query.
 */
public final class SaveChoiceDialog {

    private SaveChoiceDialog() {
    }

    /** SAVE overwrites the saved query, SAVE_AS_QUERY saves a new one; closing the dialog cancels. */
    public static SaveChoice open(Shell shell, String name, String typeName) {
        String message = "The " + typeName + " '" + name + "' is already saved. Would you like to save over it or save it as a new "
                + typeName + "?";
        int choice = Dialogs.ask(shell, "Save " + typeName, message, MessageDialog.QUESTION,
                new String[] {"Save", "Save as New", IDialogConstants.CANCEL_LABEL}, 0);
        switch (choice) {
            case 0:
                return SaveChoice.SAVE;
            case 1:
                return SaveChoice.SAVE_AS_QUERY;
            default:
                return SaveChoice.CANCEL;
        }
    }
}
