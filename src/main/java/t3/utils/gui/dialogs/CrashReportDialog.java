package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocUrls;

/**
 * Tells the user, on the start after a crash, that the application did not shut down properly and
 * offers to contact support.
 */
public class CrashReportDialog extends MessageDialog {
    private static final int CONTACT_SUPPORT = 0;

    public CrashReportDialog(Shell parent) {
        super(parent, "Unexpected Shutdown", null,
                AppInfo.getName() + " did not shut down properly the last time it ran.\n\n"
                        + "If this happens again, please contact our support team and describe what you were doing.",
                MessageDialog.WARNING, 1, "Contact Support", "Close");
    }

    @Override
    public int open() {
        int result = super.open();
        if (result == CONTACT_SUPPORT) {
            Program.launch(DocUrls.CONTACT_SUPPORT.toUrl());
        }
        return result;
    }
}
