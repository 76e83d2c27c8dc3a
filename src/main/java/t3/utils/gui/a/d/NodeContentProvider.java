package t3.utils.gui.a.d;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that downloading or installing an update failed.
 */
public class NodeContentProvider extends MessageDialog {

    public NodeContentProvider(Shell parent) {
        super(parent, "Update failed", null,
                "The update could not be downloaded. Please try again later.",
                ERROR, 0, IDialogConstants.OK_LABEL);
    }
}
