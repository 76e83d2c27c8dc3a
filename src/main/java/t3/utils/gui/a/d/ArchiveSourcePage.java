package t3.utils.gui.a.d;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that the update server could not be reached.
 */
public class ArchiveSourcePage extends MessageDialog {

    public ArchiveSourcePage(Shell parent) {
        super(parent, "Update check failed", null,
                "The update server could not be reached. Please check your internet connection and proxy settings, then try again.",
                ERROR, 0, IDialogConstants.OK_LABEL);
    }
}
