package app.sharing.invite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.teamsharing.QuickShare;

/**
 * Shows a received quick share and lets the user accept or decline it.
 */
class ManualDbListener {
    /** What {@link #open()} returns when the user declines the quick share. */
    static final int DECLINED = -1;

    private final Shell shell;
    private final QuickShare quickShare;

    ManualDbListener(Shell shell, QuickShare quickShare) {
        this.shell = shell;
        this.quickShare = quickShare;
    }

    /**
     * Returns {@link IDialogConstants#OK_ID} to accept, {@link #DECLINED} to decline, or
     * {@link IDialogConstants#CANCEL_ID} when the dialog is closed without a choice.
     */
    int open() {
        String text = String.format("You received the %s \"%s\" through Quick Share.%nWould you like to accept it?",
                quickShare.getItemKind().getDescription(), quickShare.getName());
        MessageDialog dialog = new MessageDialog(shell, "Review Quick Share", null, text,
                MessageDialog.QUESTION, 0, "Accept", "Decline", "Close");
        return switch (dialog.open()) {
            case 0 -> IDialogConstants.OK_ID;
            case 1 -> DECLINED;
            default -> IDialogConstants.CANCEL_ID;
        };
    }
}
