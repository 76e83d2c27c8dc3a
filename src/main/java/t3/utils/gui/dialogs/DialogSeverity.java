package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * How serious the message of a dialog is; decides the icon it shows.
 */
public enum DialogSeverity {
    INFO(MessageDialog.INFORMATION),
    WARNING(MessageDialog.WARNING),
    ERROR(MessageDialog.ERROR);

    private final int kind;

    DialogSeverity(int kind) {
        this.kind = kind;
    }

    /** The matching JFace MessageDialog kind. */
    public int getKind() {
        return kind;
    }
}
