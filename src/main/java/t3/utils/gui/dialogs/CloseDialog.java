package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether the unsaved changes of a tab being closed are saved, dropped, or the close is
 * cancelled.
 */
public final class CloseDialog {

    private CloseDialog() {
    }

    /**
     * Shows the question. With several tabs closing, "Don't Save All" is offered too; with
     * saveAsChoice the save button saves the content as a query (when asQuery) or as a script.
     */
    public static CloseAction open(Shell shell, String title, String message, boolean multiple, boolean saveAsChoice,
            boolean asQuery) {
        List<String> labels = new ArrayList<>();
        List<CloseAction> actions = new ArrayList<>();
        CloseAction save = !saveAsChoice ? CloseAction.SAVE : asQuery ? CloseAction.SAVE_AS_QUERY : CloseAction.SAVE_AS_SCRIPT;
        labels.add(!saveAsChoice ? "Save" : asQuery ? "Save as Query" : "Save as Script");
        actions.add(save);
        labels.add("Don't Save");
        actions.add(CloseAction.DISCARD);
        if (multiple) {
            labels.add("Don't Save All");
            actions.add(CloseAction.DISCARD_ALL);
        }
        labels.add(IDialogConstants.CANCEL_LABEL);
        actions.add(CloseAction.CANCEL);

        int choice = Dialogs.ask(shell, title, message, MessageDialog.QUESTION, labels.toArray(new String[0]), 0);
        // Closing the dialog with Escape or the window button returns -1, which cancels.
        return choice < 0 ? CloseAction.CANCEL : actions.get(choice);
    }
}
