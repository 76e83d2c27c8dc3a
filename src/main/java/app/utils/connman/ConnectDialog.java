package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * The progress dialog shown while connecting to a MongoDB server, with hooks for what happens
 * when the user cancels the attempt or the dialog closes.
 */
public class ConnectDialog extends ProgressTrackerDialog {

    public ConnectDialog(Shell parent) {
        super(parent);
    }

    public void setCancelAction(CancelAction action) {
        addCancelCallback(action::run);
    }

    public void setCancelListener(CancelListener listener) {
        addCancelCallback(listener::run);
    }

    /** Shows the lock icon while connecting to a connection that is locked read-only. */
    public void setReadOnly(Boolean readOnly) {
        setIcon(ConnectionIcons.iconFor(readOnly));
    }
}
