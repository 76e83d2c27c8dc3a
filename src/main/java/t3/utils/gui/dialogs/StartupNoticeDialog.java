package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocUrls;

/**
 * The notice shown once on the first start of a new installation or version, pointing to the
 * getting-started guide.
 */
public class StartupNoticeDialog extends MessageDialog {
    private static final int OPEN_GUIDE = 0;

    public StartupNoticeDialog(Shell parent) {
        super(parent, "Welcome to " + AppInfo.getName(), null,
                "Welcome to " + AppInfo.getName() + " " + AppInfo.getVersion() + ".\n\n"
                        + "The getting-started guide shows how to connect to your MongoDB server and work with your data.",
                MessageDialog.INFORMATION, 0, "Open Guide", "Close");
    }

    @Override
    public int open() {
        int result = super.open();
        if (result == OPEN_GUIDE) {
            Program.launch(DocUrls.GETTING_STARTED.toUrl());
        }
        return result;
    }
}
