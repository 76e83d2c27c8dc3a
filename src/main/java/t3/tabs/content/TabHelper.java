package t3.tabs.content;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.CloseRequest;

/**
 * Shared handling of tab contents: asks the user before a tab with unsaved changes is closed.
 */
public final class TabHelper {

    private TabHelper() {
    }

    /**
     * Asks whether the changes of the content may be discarded; a refusal vetoes the close.
     * Without a session the content's own shell is used.
     */
    public static void handleClose(Composite content, CloseRequest closeRequest, SessionContext session) {
        if (!closeRequest.proceed || content.isDisposed()) {
            return;
        }
        Shell shell = session != null ? session.getShell() : content.getShell();

        if (!MessageDialog.openQuestion(shell, "Unsaved Changes",
                "This tab has unsaved changes. Close it and discard the changes?")) {
            closeRequest.proceed = false;
            closeRequest.vetoed = true;
        }
    }
}
