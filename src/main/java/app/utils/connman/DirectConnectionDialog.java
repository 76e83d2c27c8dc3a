package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * The progress dialog shown while connecting directly to one member of a replica set.
 */
public class DirectConnectionDialog extends ConnectDialog {

    public DirectConnectionDialog(Shell parent) {
        super(parent);
    }

    /** Shows what is being connected to, such as the member's address. */
    public void setHeader(String title, String target) {
        setMessages(title, target);
    }
}
