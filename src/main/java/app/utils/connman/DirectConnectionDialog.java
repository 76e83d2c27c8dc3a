package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * The progress dialog shown while connecting directly to one member of a replica set.
 */
public class DirectConnectionDialog extends ConnectDialog {

    public DirectConnectionDialog(Shell parent) {
        super(parent);
    }
}
